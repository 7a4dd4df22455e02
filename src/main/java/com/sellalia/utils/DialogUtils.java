/*
 * Title-less Dialog that shows a title, an optional scrollable message and an optional list of
 * strings as centred rows. Its OK and cancel buttons first dismiss and then notify an
 * IClickCallBack. The constructor only stores its arguments; views are looked up and filled in
 * onCreate, which runs when the dialog is first created or shown. setEditTextItem and the two
 * button-title setters use those looked-up views, so they must be called after onCreate or the
 * fields are still null. With trun true, only the OK button shows and the divider is hidden.
 */
package com.sellalia.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.AppResources.ColorResources;
import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.app.IClickCallBack;

import java.util.List;

public class DialogUtils extends Dialog {
    private final String msg;
    private final String title;
    private TextView TvMsg;
    private final boolean trun;
    private final List<String> lst; // 分组列表，作为参数传递
    private Button btnNo;
    private Button btnYes;
    /**
     * Read at click time rather than captured, so whichever callback was set last before the click
     * is notified, including one passed to setEditTextItem. With null, the buttons only dismiss.
     */
    private IClickCallBack icallBack = null; // 响应callBack
    private final Context mContext;
    private EditText et_input;

    public DialogUtils(Context context, String title, String msg,
                       List<String> lst, boolean trun) {
        super(context);
        // requestWindowFeature has to come before setContentView, which onCreate calls later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.msg = msg;
        this.title = title;
        this.trun = trun;
        this.lst = lst;
        this.mContext = context;
    }

    public void setonClick(IClickCallBack callBack) {
        this.icallBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.ql_toast_main);
        TextView TvTitle = (TextView) this
                .findViewById(ViewIdResources.tv_toast_title);
         TvMsg = (TextView) this.findViewById(ViewIdResources.tv_toast_message);
        et_input = (EditText) this.findViewById(ViewIdResources.et_input);
        TvMsg.setMovementMethod(ScrollingMovementMethod.getInstance());// 消息过长可滚动

        View divider = this.findViewById(ViewIdResources.divider_line);

        TvTitle.setText(title);
        if (TextUtils.isEmpty(msg)) {
            TvMsg.setVisibility(View.GONE);
        } else
            TvMsg.setVisibility(View.VISIBLE);
        TvMsg.setText(msg);

        LinearLayout LlGroup = (LinearLayout) this
                .findViewById(ViewIdResources.ll_group); // 显示分组的布局
        // Each string becomes a centred 14sp row, added in list order, full width and wrapping its
        // height, with its text color taken from the current skin. A null list adds nothing.
        if (lst != null) {
            // 增加分组列表
            for (String stkGroupname : lst) {
                TextView tvGroup = new TextView(mContext);

                tvGroup.setText(stkGroupname);
                tvGroup.setTextSize(14);
                tvGroup.setTextColor(cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(ColorResources.ql_text_main));
                tvGroup.setGravity(Gravity.CENTER);

                LlGroup.addView(
                        tvGroup,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));

            }

        }

        btnYes = (Button) this.findViewById(ViewIdResources.btn_toast_ok);
        btnNo = (Button) this.findViewById(ViewIdResources.btn_toast_no);

        // 按钮是否只能点击确定
        if (trun) {
            btnNo.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            btnNo.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses first, then calls onClickCancel; the OK button below follows the
                    // same order with onClickOk.
                    dismiss();
                    if (icallBack != null) {
                        icallBack.onClickCancel();
                    }
                }
            });
        }
        btnYes.setHeight(5);
        btnYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (icallBack != null) {
                    icallBack.onClickOk();
                }

            }
        });

    }

    // 通用输入框
    public void setEditTextItem(IClickCallBack callBack) {
        // Swaps the message view for the edit field, pre-filled with the constructor's msg, and
        // replaces any earlier callback.
        et_input.setVisibility(View.VISIBLE);
        et_input.setText(msg);
        TvMsg.setVisibility(View.GONE);
        this.icallBack = callBack;
    }

    // 设置确定文字
    public void setBtnYesTitle(String title) {
        btnYes.setText(title);
    }

    // 设置取消文字
    public void setBtnCancelTitle(String title) {
        btnNo.setText(title);
    }

}
