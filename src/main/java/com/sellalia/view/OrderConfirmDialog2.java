/*
 * Shows a title-less confirmation dialog with a title, one centered text row per string in items,
 * and cancel and confirm buttons. Both buttons close the dialog; confirm then calls the listener.
 * The rows are built in onCreate from the constructor arguments, so the title and items must be
 * supplied when the dialog is created.
 */
package com.sellalia.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.AppResources;

import java.util.List;

/** 下单确定对话框 */
class OrderConfirmDialog2 extends Dialog implements View.OnClickListener {
    private final List<String> items;
    private String title = "";
    private final Context context;
    private OnConfirmListener listener;

    public OrderConfirmDialog2(Context context, String title, List<String> items) {
        super(context);
        // Requesting the feature in the constructor puts it before onCreate's setContentView,
        // which is the order the platform needs.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.title = title;
        this.items = items;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutResources.qlgf_dialog_order);
        initViews();
    }

    private void initViews() {
        TextView tvTitle = (TextView) findViewById(AppResources.ViewIdResources.tv_title);
        LinearLayout ll_group = (LinearLayout) findViewById(AppResources.ViewIdResources.ll_group);
        findViewById(AppResources.ViewIdResources.btn_cancel).setOnClickListener(this);
        findViewById(AppResources.ViewIdResources.btn_confirm).setOnClickListener(this);

        tvTitle.setText(title);

        // A null list leaves the group empty, so only the title shows.
        if (items != null) {
            for (String item : items) {
                TextView tvItem = new TextView(context);
                tvItem.setText(item);
                tvItem.setTextSize(14);
                // The text color is read from the skin manager once, when each row is built. A
                // later skin change does not recolor rows that already exist.
                tvItem.setTextColor(cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main));
                tvItem.setGravity(Gravity.CENTER);
                ll_group.addView(tvItem, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }


    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == AppResources.ViewIdResources.btn_cancel) {
            dismiss();
        } else if (i == AppResources.ViewIdResources.btn_confirm) {
            // The dialog is closed first and the listener called afterwards. The listener is used
            // without a null check, so setOnConfirmListener must be called before confirm can be
            // pressed.
            dismiss();
            listener.onConfirm();
        }
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
