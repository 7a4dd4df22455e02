/*
 * Shows an order confirmation as a dialog fragment whose title and lines come from its arguments:
 * "order_name" and the string list "order_content". Create it through newInstance, which stores
 * the bundle, and register a ConfirmListener with setListener before the user can tap confirm.
 * Cancel only dismisses; confirm dismisses and then calls the listener.
 */
package com.sellalia.view;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.AppResources.ColorResources;
import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;

import java.util.ArrayList;

public class OrderConfirmDialog extends DialogFragment implements View.OnClickListener {
    private View contentView;
    private OrderConfirmDialog.ConfirmListener listener;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment; the arguments
     * bundle survives recreation, but the listener is a plain field and does not.
     */
    public OrderConfirmDialog(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static OrderConfirmDialog newInstance(Bundle bundle) {
        OrderConfirmDialog dialog = new OrderConfirmDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before the dialog's content is set; the transparent window background leaves
        // only the inflated layout's own background visible.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getDialog().getWindow() != null)
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        contentView = inflater.inflate(LayoutResources.ql_dialog_order_confirm, container, false);
        fillContent();
        return contentView;
    }

    /**
     * Assumes getArguments() is non-null, which holds when the dialog was built with newInstance
     * and a bundle.
     */
    private void fillContent(){
        TextView tv_title = (TextView) contentView.findViewById(ViewIdResources.tv_title);
        LinearLayout llGroup = (LinearLayout) contentView.findViewById(ViewIdResources.ll_group);
        contentView.findViewById(ViewIdResources.btn_cancel).setOnClickListener(this);
        contentView.findViewById(ViewIdResources.btn_confirm).setOnClickListener(this);

        // A missing title shows as an empty string.
        tv_title.setText(getArguments().getString("order_name", ""));
        ArrayList<String> contents = getArguments().getStringArrayList("order_content");
        if (null != contents) {
            // Adds one centered 14sp TextView per string, in list order, under the layout's
            // existing children; a null list adds nothing.
            for(String str : contents) {
                TextView text = new TextView(getActivity());
                text.setText(str);
                text.setTextSize(14);
                text.setTextColor(cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(ColorResources.ql_text_main));
                text.setGravity(Gravity.CENTER);
                llGroup.addView(text, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIdResources.btn_cancel) {
            dismiss();
        } else if (id == ViewIdResources.btn_confirm) {
            // Dismisses first, so the dialog is already closing when onConfirm runs.
            dismiss();
            listener.onConfirm();

        }
    }

    public void setListener(OrderConfirmDialog.ConfirmListener listener){
        this.listener = listener;
    }

    public interface ConfirmListener{
        void onConfirm();
    }
}
