/*
 * Shows a price keypad at the bottom of the screen that builds an order price and sends every
 * change to a PriceListener. Digit and point keys append to inputBuffer within a length limit, and
 * the delete, plus and minus keys edit that buffer. The labelled price buttons replace it with a
 * fixed text, and each of these paths ends by calling onPriceChanged. hasEdited links the paths:
 * digit entry or the constructor sets it; labelled buttons and deleting down to empty clear it;
 * and while it is false, plus and minus do nothing. keyboardType picks which of two button groups
 * is visible.
 */
package com.sellalia.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.DebugLog;

import java.math.BigDecimal;

/**
 * 价格对话框
 */
public class PricePopupWindow extends PopupWindow implements View.OnClickListener {
    private static final String TAG = PricePopupWindow.class.getSimpleName();   // 日志标记
    private final Context context;  // 上下文
    private View contentView;   // 窗口内容
    /**
     * Holds only the characters typed on the keypad. It is emptied whenever a labelled price
     * button or clear is tapped.
     */
    private final StringBuilder inputBuffer = new StringBuilder();  // 输入缓冲区(输入的是数字，因此用StringBuilder)

    private PriceListener listener; // 输入的价格类型监听器(会回传事件)
    /**
     * The last label chosen from the buttons, or the starting value passed to the constructor.
     */
    private String priceText = "";  // 用户输入的文本值(因为用户输入也会是中文等符号，因此用String)
    private final int keyboardType; // 键盘类型(用来区分上证还是深圳)

    private boolean hasEdited = false; // 是否已经输入了数字
    /**
     * The number of decimal places that plus and minus round their stepped result to.
     */
    private int decimalScale = 1;   //存储小数位数


    public PricePopupWindow(Context context, String priceText, boolean hasEdited, int decimalScale, int type) {
        this.context = context;
        this.hasEdited = hasEdited;
        this.priceText = priceText;
        this.decimalScale = decimalScale;
        this.keyboardType = type;
        // When the caller says the price was already typed, the buffer starts with it, so new
        // digits extend it and plus and minus work at once. For example, "10.5" with hasEdited
        // true becomes "10.52" after tapping 2.
        if(hasEdited)
            inputBuffer.append(priceText);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  // 加载布局
        //inflate第三个参数表示inflate过来的布局是否要直接加到第二个参数里面作为它的子view
        if (inflater == null) {
            DebugLog.logDebug(TAG, "PricePoupWindow: inflater is empty");
        } else {
            contentView = inflater.inflate(LayoutResources.ql_keyboard_price, new LinearLayout(this.context), false);
            setContentView(contentView);
            // 设置Popup宽高
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setFocusable(true);
            setOutsideTouchable(true);
            update();
            // The background is the color value 0, so the window adds no visible background of its
            // own.
            setBackgroundDrawable(new ColorDrawable(0));
            setAnimationStyle(android.R.style.Animation_Dialog);    // 设置动画
            contentView.findViewById(ViewIdResources.iv_dismiss).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            bindKeys();    // 初始化键盘事件
        }
    }

    private void bindKeys() {
        // Exactly one of the two button groups is shown: type 18 shows one, any other value shows
        // the other.
        LinearLayout layoutSh = (LinearLayout) contentView.findViewById(ViewIdResources.ll_sh);
        LinearLayout layoutSz = (LinearLayout) contentView.findViewById(ViewIdResources.ll_sz);
        layoutSh.setVisibility(keyboardType == 18 ? View.VISIBLE : View.GONE);   // 类型为18时显示上证键盘
        layoutSz.setVisibility(keyboardType != 18 ? View.VISIBLE : View.GONE);   // 否则显示深圳键盘
        // 对手价
        // 挂单价
        // 涨停价
        // 跌停价
        contentView.findViewById(ViewIdResources.btn_dsj).setOnClickListener(this);
        contentView.findViewById(ViewIdResources.btn_gdj).setOnClickListener(this);
        contentView.findViewById(ViewIdResources.btn_ztj).setOnClickListener(this);
        contentView.findViewById(ViewIdResources.btn_dtj).setOnClickListener(this);
        // 清除
        contentView.findViewById(ViewIdResources.btn_clear).setOnClickListener(this);
        // 市价转限
        contentView.findViewById(ViewIdResources.btn_sjzx).setOnClickListener(this);
        // 市价FOK
        contentView.findViewById(ViewIdResources.btn_sjfok).setOnClickListener(this);
        // 市价IOC
        contentView.findViewById(ViewIdResources.btn_sjioc).setOnClickListener(this);
        // 对方最优价
        // 本方最优价
        // 即时成交剩余撤销
        // 五档即成剩撤
        // 全额成交或撤销
        contentView.findViewById(ViewIdResources.btn_sz1).setOnClickListener(this);
        contentView.findViewById(ViewIdResources.btn_sz2).setOnClickListener(this);
        contentView.findViewById(ViewIdResources.btn_sz3).setOnClickListener(this);
        contentView.findViewById(ViewIdResources.btn_sz4).setOnClickListener(this);
        contentView.findViewById(ViewIdResources.btn_sz5).setOnClickListener(this);
        // 0~9数字
        contentView.findViewById(ViewIdResources.btn_0).setOnClickListener(digitClickListener);
        contentView.findViewById(ViewIdResources.btn_1).setOnClickListener(digitClickListener);
        contentView.findViewById(ViewIdResources.btn_2).setOnClickListener(digitClickListener);
        contentView.findViewById(ViewIdResources.btn_3).setOnClickListener(digitClickListener);
        contentView.findViewById(ViewIdResources.btn_4).setOnClickListener(digitClickListener);
        contentView.findViewById(ViewIdResources.btn_5).setOnClickListener(digitClickListener);
        contentView.findViewById(ViewIdResources.btn_6).setOnClickListener(digitClickListener);
        contentView.findViewById(ViewIdResources.btn_7).setOnClickListener(digitClickListener);
        contentView.findViewById(ViewIdResources.btn_8).setOnClickListener(digitClickListener);
        contentView.findViewById(ViewIdResources.btn_9).setOnClickListener(digitClickListener);
        //小数点
        contentView.findViewById(ViewIdResources.iv_point).setOnClickListener(digitClickListener);
        // 删除、加、减
        contentView.findViewById(ViewIdResources.iv_del).setOnClickListener(actionClickListener);
        contentView.findViewById(ViewIdResources.iv_plus).setOnClickListener(actionClickListener);
        contentView.findViewById(ViewIdResources.iv_minus).setOnClickListener(actionClickListener);
    }

    /**
     * 展示PopupWindow
     */
    public void showPopup(View v) {
        // Works as a toggle: calling it while the window is showing dismisses it. On API level 21
        // the window is raised by the status bar height; on other versions it sits flush with the
        // bottom.
        if (!isShowing()) {
            if(Build.VERSION.SDK_INT == 21) //为5.0系统时向上偏移状态栏高度
                showAtLocation(v, Gravity.BOTTOM, 0, DensityUtils.getStatusBarHeight(context));
            else
                showAtLocation(v, Gravity.BOTTOM, 0, 0);
        } else {
            dismiss();
        }
    }

    /**
     * 点击事件
     *
     * @param v 点击的视图(实现点击事件只需要进行视图Id的判断即可)
     */
    @Override
    public void onClick(View v) {
        // Any labelled button ends number entry. hasEdited is cleared and, once the button is
        // matched, the buffer is emptied, so plus and minus are ignored until a digit is typed
        // again.
        hasEdited = false; // 重置编辑
        int id = v.getId(); // 按钮ID

        if (id == ViewIdResources.btn_dsj) {
            priceText = "对手价";
        } else if (id == ViewIdResources.btn_gdj) {
            priceText = "挂单价";
        } else if (id == ViewIdResources.btn_ztj) {
            priceText = "涨停价";
        } else if (id == ViewIdResources.btn_dtj) {
            priceText = "跌停价";
        } else if (id == ViewIdResources.btn_sjzx) {
            priceText = "市价转限";
        } else if (id == ViewIdResources.btn_sjfok) {
            priceText = "市价FOK";
        } else if (id == ViewIdResources.btn_sjioc) {
            priceText = "市价IOC";
        } else if (id == ViewIdResources.btn_sz1) {
            priceText = "对方最优价";
        } else if (id == ViewIdResources.btn_sz2) {
            priceText = "本方最优价";
        } else if (id == ViewIdResources.btn_sz3) {
            priceText = "即时成交剩余撤销";
        } else if (id == ViewIdResources.btn_sz4) {
            priceText = "五档即成剩撤";
        } else if (id == ViewIdResources.btn_sz5) {
            priceText = "全额成交或撤销";
        } else if (id == ViewIdResources.btn_clear) {
            priceText = "";
        }
        inputBuffer.delete(0, inputBuffer.length());
        if (listener != null) {
            // The listener receives the label text rather than the buffer, so it has to accept
            // non-numeric prices as well as digit strings from the keypad. Clear sends an empty
            // string.
            listener.onPriceChanged(priceText); // 传递文本(不是输入缓冲区)
        }
    }

    // 数字点击监听器
    private final View.OnClickListener digitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Keys are accepted only while the buffer has fewer than 7 characters, so it can reach
            // 7. For example, "123456" accepts one more digit to become "1234567", after which
            // every key is ignored.
            if (inputBuffer.length() < 7) { // 控制字符的最大长度
                int id = v.getId();
                if(id == ViewIdResources.btn_0) {
                    // A buffer of exactly "0" refuses every further digit, so "0" can become "0."
                    // but never "05" or "00".
                    if(inputBuffer.length() == 1 && TextUtils.equals("0", inputBuffer.toString()))
                        return;
                    inputBuffer.append("0");
                } else if(id == ViewIdResources.btn_1) {
                    if(inputBuffer.length() == 1 && TextUtils.equals("0", inputBuffer.toString()))
                        return;
                    inputBuffer.append("1");
                } else if(id == ViewIdResources.btn_2) {
                    if(inputBuffer.length() == 1 && TextUtils.equals("0", inputBuffer.toString()))
                        return;
                    inputBuffer.append("2");
                } else if(id == ViewIdResources.btn_3) {
                    if(inputBuffer.length() == 1 && TextUtils.equals("0", inputBuffer.toString()))
                        return;
                    inputBuffer.append("3");
                } else if(id == ViewIdResources.btn_4) {
                    if(inputBuffer.length() == 1 && TextUtils.equals("0", inputBuffer.toString()))
                        return;
                    inputBuffer.append("4");
                } else if(id == ViewIdResources.btn_5) {
                    if(inputBuffer.length() == 1 && TextUtils.equals("0", inputBuffer.toString()))
                        return;
                    inputBuffer.append("5");
                } else if(id == ViewIdResources.btn_6) {
                    if(inputBuffer.length() == 1 && TextUtils.equals("0", inputBuffer.toString()))
                        return;
                    inputBuffer.append("6");
                } else if(id == ViewIdResources.btn_7) {
                    if(inputBuffer.length() == 1 && TextUtils.equals("0", inputBuffer.toString()))
                        return;
                    inputBuffer.append("7");
                } else if(id == ViewIdResources.btn_8) {
                    if(inputBuffer.length() == 1 && TextUtils.equals("0", inputBuffer.toString()))
                        return;
                    inputBuffer.append("8");
                } else if(id == ViewIdResources.btn_9) {
                    if(inputBuffer.length() == 1 && TextUtils.equals("0", inputBuffer.toString()))
                        return;
                    inputBuffer.append("9");
                } else if(id == ViewIdResources.iv_point) {
                    // The point needs a digit before it and may appear only once, so neither "."
                    // nor "1.2." can be formed.
                    if(inputBuffer.length() == 0 || inputBuffer.toString().contains("."))
                        return;
                    inputBuffer.append(".");
                }

                // An accepted key marks the buffer as edited and reports its new text. Refused
                // keys return before this point and report nothing.
                hasEdited = true; // 标记为已编辑
                if (listener != null) {
                    listener.onPriceChanged(inputBuffer.toString());
                }
            }
        }
    };

    // 动作按钮监听器
    private final View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == ViewIdResources.iv_del) {
                // Deleting from an empty buffer still reports the empty string. Emptying the
                // buffer clears hasEdited, which turns plus and minus off.
                if(inputBuffer.length() > 0) { // 删除最后一个字符
                    inputBuffer.deleteCharAt(inputBuffer.length() - 1);
                }
                if(inputBuffer.length() == 0)
                    hasEdited = false;
            } else if (id == ViewIdResources.iv_plus) {
                // Without a typed number, plus and minus return without calling the listener.
                if(!hasEdited) // 当点击数字后
                    return;
                // The step comes from DecimalUtils.formatFloatScaled(1.0f, decimalScale,
                // decimalScale) and is added as a BigDecimal, so no float rounding enters the sum.
                // The result is rounded half-up to decimalScale places; for example, with
                // decimalScale 2, a typed "12.345" plus a step of 0.01 gives 12.355, which becomes
                // "12.36".
                String str = new BigDecimal(inputBuffer.toString()).add(new BigDecimal(DecimalUtils.formatFloatScaled(1.0f, decimalScale, decimalScale))).setScale(decimalScale, BigDecimal.ROUND_HALF_UP).toString();
                // A result of 7 or more characters is dropped: the method returns before notifying
                // and the buffer keeps its old text. Stepping therefore never yields a 7-character
                // price, although typing can.
                if(str.length() >= 7)
                    return;
                inputBuffer.replace(0, inputBuffer.length(), str);
            } else if (id == ViewIdResources.iv_minus) {
                if(!hasEdited) // 当点击数字后
                    return;
                // Works like plus, but subtracts the step. A result below zero keeps its minus
                // sign, and that sign counts toward the 7-character limit.
                String str = new BigDecimal(inputBuffer.toString()).subtract(new BigDecimal(DecimalUtils.formatFloatScaled(1.0f, decimalScale, decimalScale))).setScale(decimalScale, BigDecimal.ROUND_HALF_UP).toString();
                if(str.length() >= 7)
                    return;
                inputBuffer.replace(0, inputBuffer.length(), str);
            }
            // Reports the buffer after a delete or after a successful step.
            if (listener != null) {
                listener.onPriceChanged(inputBuffer.toString());
            }
        }
    };

    // 价格对话框输入监听器
    public interface PriceListener {
        // 键盘事件监听
        void onPriceChanged(String price); // 委托价格变化
    }

    /**
     * Only one listener is held, and a later call replaces it. With no listener set, the keys
     * still edit the buffer but nothing is reported.
     */
    public void setListener(PriceListener listener) {
        this.listener = listener;
    }
}
