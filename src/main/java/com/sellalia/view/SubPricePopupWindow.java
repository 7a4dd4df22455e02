/*
 * Shows a popup of quick price buttons at the bottom of the screen and passes the text of the
 * tapped button to an InputListener. The constructor inflates the layout and calls bindViews,
 * which wires all six buttons to onClick and chooses which are visible from the compact flag.
 * togglePopup shows or hides the window, and setListener supplies the receiver for each tap.
 */
package com.sellalia.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.utils.DebugLog;

/**
 * 快捷价格选择窗口
 *
 */
public class SubPricePopupWindow extends PopupWindow implements View.OnClickListener {
    private View contentView;
    private InputListener listener; // 输入监听器
    private Button button6;
    private Button button5;
    private Button button4;
    private Button button3;
    private Button button2;
    private Button button1;
    private String inputText;   // 输出的文字内容
    /**
     * Fixed at construction. Compact shows only buttons 4 and 6; otherwise buttons 1 to 5 show and
     * button 6 is hidden.
     */
    private final boolean compact;  // 是否是紧凑模式

    /* 构造函数 */
    public SubPricePopupWindow(Context context, boolean compact) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   // 初始化布局
        this.compact = compact;
        // Without an inflater, contentView stays null and no buttons are bound.
        if (inflater == null) {
            DebugLog.logDebug("HandPoupWindow", "PoupWindowPrice: inflater is empty");
        } else {
            contentView = inflater.inflate(LayoutResources.ql_keyboard_sub_price, new LinearLayout(context), false);
            setContentView(contentView);    // 绑定内容
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setFocusable(true);
            setOutsideTouchable(true);
            update();
            setBackgroundDrawable(new ColorDrawable(0));
            setAnimationStyle(android.R.style.Animation_Dialog);

            contentView.findViewById(ViewIdResources.iv_dismiss).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            bindViews();    // 视图绑定
        }
    }

    /**
     * 关联视图
     */
    private void bindViews() {
        button1 = (Button) contentView.findViewById(ViewIdResources.btn_1);
        button2 = (Button) contentView.findViewById(ViewIdResources.btn_2);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3 = (Button) contentView.findViewById(ViewIdResources.btn_3);
        button4 = (Button) contentView.findViewById(ViewIdResources.btn_4);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5 = (Button) contentView.findViewById(ViewIdResources.btn_5);
        button6 = (Button) contentView.findViewById(ViewIdResources.btn_6);
        button5.setOnClickListener(this);
        button6.setOnClickListener(this);

        /* 显示策略 */
        if (compact) {
            button1.setVisibility(View.GONE);
            button2.setVisibility(View.GONE);
            button3.setVisibility(View.GONE);
            button4.setVisibility(View.VISIBLE);
            button5.setVisibility(View.GONE);
            button6.setVisibility(View.VISIBLE);
        } else {
            button1.setVisibility(View.VISIBLE);
            button2.setVisibility(View.VISIBLE);
            button3.setVisibility(View.VISIBLE);
            button4.setVisibility(View.VISIBLE);
            button5.setVisibility(View.VISIBLE);
            button6.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIdResources.btn_1) {
            // The reported value is the button's displayed text, so changing a button's label
            // changes what the listener receives.
            inputText = button1.getText().toString();
        } else if (id == ViewIdResources.btn_2) {
            inputText = button2.getText().toString();
        } else if (id == ViewIdResources.btn_3) {
            inputText = button3.getText().toString();
        } else if (id == ViewIdResources.btn_4) {
            inputText = button4.getText().toString();
        } else if (id == ViewIdResources.btn_5) {
            inputText = button5.getText().toString();
        } else if (id == ViewIdResources.btn_6) {
            inputText = button6.getText().toString();
        }
        // The listener gets the text on every tap; with no listener set, a tap only updates
        // inputText.
        if (listener != null) { // 传递结果
            listener.onInputChanged(inputText);
        }
    }

    /**
     * 切换显示
     *
     * @param target 锚点视图
     */
    public void togglePopup(View target) {
        // Calling this again while the window is showing dismisses it, so one trigger both opens
        // and closes it. The window is placed at the bottom of the window that holds target, with
        // no offset.
        if (!isShowing()) {
            showAtLocation(target, Gravity.BOTTOM, 0, 0);
        } else {
            dismiss();
        }
    }

    /**
     * 设置输入监听器
     *
     * @param listener 输入监听器
     */
    public void setListener(InputListener listener) {
        // A later call replaces the earlier listener.
        this.listener = listener;
    }

    public void onValueChanged(String inputText) {
    }

    /**
     * 输入监听器接口
     */
    public interface InputListener {
        /**
         * Receives a button's displayed text on each tap.
         */
        void onInputChanged(String text);
    }
}
