/*
 * Shows the text passed in the "message" extra in a dialog-style layout and closes itself when the
 * OK view is tapped; nothing is returned to the caller.
 */
package com.sellalia.gf.hq.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;

/**
 * 以对话框形式显示提示文字(风险提示等)，文字由 extra "message" 传入，点确定关闭。
 */
public class DialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.activity_dialog_view);
        TextView messageText = (TextView) findViewById(ViewIdResources.txt_dialog_message);
        // A missing extra leaves the text empty.
        messageText.setText(getIntent().getStringExtra("message"));
        findViewById(ViewIdResources.txt_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
