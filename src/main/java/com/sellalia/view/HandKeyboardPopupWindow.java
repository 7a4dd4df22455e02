/*
 * Shows a bottom numeric keypad for entering a whole number, starting from the value passed to the
 * constructor. Digit keys append to the input buffer, while plus, minus and delete edit both the
 * buffer and value. After each accepted change the new value is sent to the OnNumberChangeListener
 * as a string. The buffer and value are shared state kept in step: the buffer is the typed text
 * and value is its parsed number. The dismiss image closes the popup and showAtBottom toggles it.
 */
package com.sellalia.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellalia.AppResources;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DensityUtils;

public class HandKeyboardPopupWindow extends PopupWindow implements View.OnClickListener {
    private final Context context;
    /**
     * Holds the typed digits; the key handler keeps it to three characters and refuses a leading
     * 0.
     */
    private final StringBuilder input = new StringBuilder();
    /**
     * Parsed form of input; plus keeps it at or below 999, and minus never takes it below 1.
     */
    private int value = 1;
    private View contentView;
    private OnNumberChangeListener listener;
    private final android.view.View.OnClickListener keyClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            // Stays 0 for any view not matched below, so such a click acts like the 0 key.
            int number = 0;
            if (i == AppResources.ViewIdResources.btn_1) {
                number = 1;
            } else if (i == AppResources.ViewIdResources.btn_2) {
                number = 2;
            } else if (i == AppResources.ViewIdResources.btn_3) {
                number = 3;
            } else if (i == AppResources.ViewIdResources.btn_4) {
                number = 4;
            } else if (i == AppResources.ViewIdResources.btn_5) {
                number = 5;
            } else if (i == AppResources.ViewIdResources.btn_6) {
                number = 6;
            } else if (i == AppResources.ViewIdResources.btn_7) {
                number = 7;
            } else if (i == AppResources.ViewIdResources.btn_8) {
                number = 8;
            } else if (i == AppResources.ViewIdResources.btn_9) {
                number = 9;
            } else if (i == AppResources.ViewIdResources.btn_0) {
                number = 0;
            }
            // A leading zero is ignored, e.g. tapping 0 on an empty input changes nothing.
            if (input.length() == 0 && number == 0) {
                return;
            }
            input.append(number);
            // A fourth digit is appended and then removed again, so the input stays at three
            // digits and nothing is reported: with 995 typed, tapping 1 leaves 995.
            if (input.length() > 3) {
                input.deleteCharAt(input.length() - 1);
            } else {
                if (listener != null) {
                    // value takes the parsed digits only when a listener is registered, and the
                    // listener then receives it; with 12 typed, tapping 5 reports "125".
                    try {
                        value = Integer.parseInt(input.toString());
                        listener.onValueChanged("" + value);
                    } catch (Exception e) {
                    }
                }
            }
        }
    };
    private final android.view.View.OnClickListener operateClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == AppResources.ViewIdResources.iv_plus) {
                value++;
                // At 999, plus first makes 1000, is pulled back to 999 and returns before the
                // listener call, so the input text is left as it was and the listener is not
                // called.
                if (value >= 1000) {
                    value = 999;
                    return;
                }
                input.replace(0, input.length(), "" + value);
            } else if (i == AppResources.ViewIdResources.iv_minus) {
                // Minus stops at 1 and returns without reporting, e.g. a value of 1 stays 1.
                if (value <= 1) {
                    return;
                }
                value--;
                input.replace(0, input.length(), "" + value);
            } else if (i == AppResources.ViewIdResources.iv_del) {
                if (input.length() > 0) {
                    input.deleteCharAt(input.length() - 1);
                    if (TextUtils.isEmpty(input.toString())) {
                        // Deleting the last digit leaves an empty input and a value of 0, which is
                        // reported; from 7, delete gives 0.
                        value = 0;
                    } else {
                        value = Integer.parseInt(input.toString());
                    }
                }
            }
            // iv_point also reaches this point; it matches no branch above, so that click reports
            // the current value unchanged.
            if (listener != null) {
                listener.onValueChanged("" + value);
            }
        }
    };

    public HandKeyboardPopupWindow(Context context, int value) {
        this.context = context;
        this.value = value;
        // For a value of 0 the input starts empty, so the first digit typed begins a new number.
        // Otherwise typed digits continue the given value, e.g. 5 then 3 gives 53.
        input.delete(0, input.length());
        if (value != 0) {
            input.append(value);
        }
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            DebugLog.logDebug("HandPoupWindow", "HandPoupWindow: inflater is null");
        } else {
            contentView = inflater.inflate(AppResources.LayoutResources.ql_keyboard_hand, new LinearLayout(context), false);
            setContentView(contentView);
            setWidth(LayoutParams.MATCH_PARENT);
            setHeight(LayoutParams.WRAP_CONTENT);
            setFocusable(true);
            setOutsideTouchable(true);
            update();
            ColorDrawable dw = new ColorDrawable(0x00000000);
            setBackgroundDrawable(dw);
            setAnimationStyle(android.R.style.Animation_Dialog);

            View dismissImg = contentView.findViewById(AppResources.ViewIdResources.iv_dismiss);
            dismissImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // Runs only when the layout was inflated, since it looks the keys up in contentView.
            bindListeners();
        }
    }

    private void bindListeners() {
        TextView tvTip = (TextView) contentView.findViewById(AppResources.ViewIdResources.tv_tip);
        tvTip.setVisibility(View.GONE);
        contentView.findViewById(AppResources.ViewIdResources.btn_0).setOnClickListener(keyClickListener);
        contentView.findViewById(AppResources.ViewIdResources.iv_point).setOnClickListener(operateClickListener);
        contentView.findViewById(AppResources.ViewIdResources.iv_del).setOnClickListener(operateClickListener);
        contentView.findViewById(AppResources.ViewIdResources.btn_1).setOnClickListener(keyClickListener);
        contentView.findViewById(AppResources.ViewIdResources.btn_2).setOnClickListener(keyClickListener);
        contentView.findViewById(AppResources.ViewIdResources.btn_3).setOnClickListener(keyClickListener);
        contentView.findViewById(AppResources.ViewIdResources.btn_4).setOnClickListener(keyClickListener);
        contentView.findViewById(AppResources.ViewIdResources.btn_5).setOnClickListener(keyClickListener);
        contentView.findViewById(AppResources.ViewIdResources.btn_6).setOnClickListener(keyClickListener);
        contentView.findViewById(AppResources.ViewIdResources.btn_7).setOnClickListener(keyClickListener);
        contentView.findViewById(AppResources.ViewIdResources.btn_8).setOnClickListener(keyClickListener);
        contentView.findViewById(AppResources.ViewIdResources.btn_9).setOnClickListener(keyClickListener);
        contentView.findViewById(AppResources.ViewIdResources.iv_plus).setOnClickListener(operateClickListener);
        contentView.findViewById(AppResources.ViewIdResources.iv_minus).setOnClickListener(operateClickListener);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.ViewIdResources.iv_dismiss) {
            dismiss();
        }
    }

    /**
     * Toggles the keypad. On API level 21 it is placed the navigation bar height above the bottom.
     */
    public void showAtBottom(View parent) {
        if (!isShowing()) {
            if (Build.VERSION.SDK_INT == 21) {
                showAtLocation(parent, Gravity.BOTTOM, 0, DensityUtils.getNavigationBarHeight(this.context));
            } else {
                showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            }
        } else {
            dismiss();
        }
    }

    public void setOnNumberChangeListener(OnNumberChangeListener listener) {
        this.listener = listener;
    }

    public interface OnNumberChangeListener {
        void onValueChanged(String value);
    }
}
