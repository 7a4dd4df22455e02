/*
 * A confirm dialog fragment for splitting a combination position. newInstance stores the row, and
 * setCallback must be called before the user confirms. onCreateDialog builds the message from the
 * row's non-empty fields, one "name: value" per line. Only the positive button reaches the
 * callback, and only when both the row and the callback are present.
 */
package com.sellalia.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.sellalia.bean.StrategyRow;

/**
 * Asks to confirm splitting one combination position: shows the strategy, its code, its legs and
 * the count; confirming hands the row to the callback.
 */
public class SeparateDialog extends DialogFragment {

    /**
     * Held only in this field and not in fragment arguments. When it is null the message is empty,
     * the default title shows, and confirming does nothing.
     */
    private StrategyRow strategyRow;
    private DialogCallback callback;

    /**
     * The fragment framework needs a public no-argument constructor to re-create the fragment.
     */
    public SeparateDialog() {
    }

    public static SeparateDialog newInstance(StrategyRow strategyRow) {
        SeparateDialog dialog = new SeparateDialog();
        dialog.strategyRow = strategyRow;
        return dialog;
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        StringBuilder message = new StringBuilder();
        if (strategyRow != null) {
            // Lines come out in this fixed order, and fields that are null or empty are dropped
            // without leaving blank lines.
            appendLine(message, "组合编码", strategyRow.comboCode);
            appendLine(message, "成分一", strategyRow.leg1Text);
            appendLine(message, "成分二", strategyRow.leg2Text);
            appendLine(message, "数量", strategyRow.orderCount);
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(strategyRow != null && !TextUtils.isEmpty(strategyRow.title) ? strategyRow.title : "组合拆分")
                .setMessage(message.toString())
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both are checked again at click time because the callback may never have
                        // been set.
                        if (callback != null && strategyRow != null) {
                            callback.onConfirm(strategyRow);
                        }
                    }
                })
                .create();
    }

    /**
     * Adds "name: value" and puts a newline only between lines. With only comboCode "A1" and
     * orderCount "2" the result is "组合编码: A1\n数量: 2".
     */
    private static void appendLine(StringBuilder builder, String name, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        if (builder.length() > 0) {
            builder.append('\n');
        }
        builder.append(name).append(": ").append(value);
    }

    public interface DialogCallback {
        void onConfirm(StrategyRow strategyRow);
    }
}
