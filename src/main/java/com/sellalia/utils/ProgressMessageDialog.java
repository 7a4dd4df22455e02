/*
 * Titleless styled dialog that shows a fixed message in a scrollable TextView from its own layout.
 */
package com.sellalia.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Window;
import android.widget.TextView;

import com.sellalia.AppResources;

public class ProgressMessageDialog extends Dialog {
    private final String message;

    public ProgressMessageDialog(final Context context, final String message) {
        super(context, AppResources.StyleResources.MyDialogStyle);
        // The title feature has to be requested before onCreate calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.message = message;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutResources.ql_progressdialog);
        TextView mTextView = (TextView) findViewById(AppResources.ViewIdResources.tv_progress_message);
        // ScrollingMovementMethod lets a long message scroll within the TextView.
        mTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        mTextView.setText(message);
    }

    @Override
    protected void onStop() {
    }
}
