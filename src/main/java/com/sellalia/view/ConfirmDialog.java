/*
 * Shows a confirm dialog by copying its title, message and button labels into a
 * CustomDialog.CustomDialogBuilder each time show2 runs. Each button first dismisses the dialog
 * and then reports to the listener, passing along the custom view.
 */
package com.sellalia.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

public class ConfirmDialog {
    private Context context;
    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    private View customView;
    /**
     * Read when a button is clicked rather than when show2 runs, so a listener set after show2
     * still receives the click.
     */
    private ConfirmDialogListener listener;
    private CustomDialog.CustomDialogBuilder builder;

    public ConfirmDialog(Context context, String title, String message, String positiveText, String negativeText) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
    }

    /**
     * Creates a new builder and dialog on every call, so calling it twice shows two dialogs.
     */
    public void show2() {
        builder = new CustomDialog.CustomDialogBuilder(context);
        builder.setTitle(title);
        // A non-null message takes precedence; the custom view is handed to the builder only when
        // the message is null.
        if (message != null) {
            builder.setMessage(message);
        } else {
            builder.setCustomView(customView);
        }
        // Always registered; when positiveText is null the builder hides the positive button
        // instead of showing it.
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onPositiveClick(customView, dialog, which);
                }
            }
        });

        // An empty or null label skips the negative button entirely, which leaves the builder's
        // negative text null so it hides that button and the divider.
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onNegativeClick(customView, dialog, which);
                    }
                }
            });
        }

        builder.create().show();
    }

    public interface ConfirmDialogListener {
        void onPositiveClick(View customView, DialogInterface dialog, int which);

        void onNegativeClick(View customView, DialogInterface dialog, int which);
    }

    public ConfirmDialog setListener(ConfirmDialogListener listener) {
        this.listener = listener;
        return this;
    }
}
