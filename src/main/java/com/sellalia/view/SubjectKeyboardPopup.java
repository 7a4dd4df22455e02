/*
 * Shows a code-entry keypad popup at the bottom of the screen that keeps no text of its own. Each
 * press is sent to the listener as a string: a single digit, one of the fixed groups "000", "002",
 * "510", "600", "601" or "300", "##" for delete, or "**" for clear. The caller builds the code
 * from these keys and passes its current text back to updateButtonsEnabled. That method turns all
 * sixteen digit and group keys off once the text reaches 6 characters. Delete and clear are never
 * disabled, so the input can always be shortened. The close icon only dismisses the popup.
 */
package com.sellalia.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.sellalia.AppResources;
import com.sellalia.protocol.TradeSocketClient;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DensityUtils;

/** 标的代码输入键盘 */
public class SubjectKeyboardPopup extends PopupWindow implements View.OnClickListener {
    private final static String TAG = SubjectKeyboardPopup.class.getSimpleName();

    private final Context context;
    private View contentView;
    /**
     * Holds the string of the last value key pressed and is what the listener receives.
     */
    private String selectedValue;
    private SubjectKeyboardListener listener = null;

    public SubjectKeyboardPopup(Context context, TradeSocketClient client) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater, construction stops before contentView and the buttons are set up,
        // and the window has no content.
        if (inflater == null) {
            DebugLog.logDebug(TAG, "SubjectPoupWindow: inflater is empty");
            return;
        }

        contentView = inflater.inflate(AppResources.LayoutResources.ql_keyboard_subject, new LinearLayout(context), false);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        // A transparent, non-null background keeps outside-touch dismissal working without showing
        // a backdrop.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setAnimationStyle(android.R.style.Animation_Dialog);

        contentView.findViewById(AppResources.ViewIdResources.iv_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only closes the popup; no key string is sent to the listener.
                dismiss();
            }
        });
        bindButtons();
    }

    private void bindButtons() {
        Button btnDelete = (Button) contentView.findViewById(AppResources.ViewIdResources.btn_delete);
        // Delete and clear go to this class's own onClick. The value keys go to
        // numberClickListener, so the two kinds of press are handled apart.
        Button btnClear = (Button) contentView.findViewById(AppResources.ViewIdResources.btn_cleanl);

        btnDelete.setOnClickListener(this);
        btnClear.setOnClickListener(this);


        contentView.findViewById(AppResources.ViewIdResources.btn_1).setOnClickListener(numberClickListener);
        contentView.findViewById(AppResources.ViewIdResources.btn_2).setOnClickListener(numberClickListener);
        contentView.findViewById(AppResources.ViewIdResources.btn_3).setOnClickListener(numberClickListener);
        contentView.findViewById(AppResources.ViewIdResources.btn_4).setOnClickListener(numberClickListener);
        contentView.findViewById(AppResources.ViewIdResources.btn_5).setOnClickListener(numberClickListener);
        contentView.findViewById(AppResources.ViewIdResources.btn_6).setOnClickListener(numberClickListener);
        contentView.findViewById(AppResources.ViewIdResources.btn_7).setOnClickListener(numberClickListener);
        contentView.findViewById(AppResources.ViewIdResources.btn_8).setOnClickListener(numberClickListener);
        contentView.findViewById(AppResources.ViewIdResources.btn_9).setOnClickListener(numberClickListener);
        contentView.findViewById(AppResources.ViewIdResources.btn_0).setOnClickListener(numberClickListener);
        contentView.findViewById(AppResources.ViewIdResources.btn_000).setOnClickListener(numberClickListener);
        contentView.findViewById(AppResources.ViewIdResources.btn_002).setOnClickListener(numberClickListener);
        contentView.findViewById(AppResources.ViewIdResources.btn_510).setOnClickListener(numberClickListener);
        contentView.findViewById(AppResources.ViewIdResources.btn_600).setOnClickListener(numberClickListener);
        contentView.findViewById(AppResources.ViewIdResources.btn_601).setOnClickListener(numberClickListener);
        contentView.findViewById(AppResources.ViewIdResources.btn_300).setOnClickListener(numberClickListener);


    }

    /**
     * Every id bound in bindButtons has a branch here, so each press sets selectedValue before the
     * listener is called.
     */
    private final View.OnClickListener numberClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == AppResources.ViewIdResources.btn_1) {
                selectedValue = "1";
            } else if (i == AppResources.ViewIdResources.btn_2) {
                selectedValue = "2";
            } else if (i == AppResources.ViewIdResources.btn_3) {
                selectedValue = "3";
            } else if (i == AppResources.ViewIdResources.btn_4) {
                selectedValue = "4";
            } else if (i == AppResources.ViewIdResources.btn_5) {
                selectedValue = "5";
            } else if (i == AppResources.ViewIdResources.btn_6) {
                selectedValue = "6";
            } else if (i == AppResources.ViewIdResources.btn_7) {
                selectedValue = "7";
            } else if (i == AppResources.ViewIdResources.btn_8) {
                selectedValue = "8";
            } else if (i == AppResources.ViewIdResources.btn_9) {
                selectedValue = "9";
            } else if (i == AppResources.ViewIdResources.btn_0) {
                selectedValue = "0";
            } else if (i == AppResources.ViewIdResources.btn_000) {
                selectedValue = "000";
            } else if (i == AppResources.ViewIdResources.btn_002) {
                selectedValue = "002";
            } else if (i == AppResources.ViewIdResources.btn_510) {
                // Group keys send their whole text in one press, for example "600" as one key
                // string instead of three digits.
                selectedValue = "510";
            } else if (i == AppResources.ViewIdResources.btn_600) {
                selectedValue = "600";
            } else if (i == AppResources.ViewIdResources.btn_601) {
                selectedValue = "601";
            } else if (i == AppResources.ViewIdResources.btn_300) {
                selectedValue = "300";
            }

            // The press is dropped silently when no listener is set.
            if (listener != null) listener.onKeyPressed(selectedValue);
        }
    };

    /** 删除键发送 "##"，清空键发送 "**" */
    @Override
    public void onClick(View view) {
        // Ids other than delete and clear fall through with no callback.
        int i = view.getId();
        if (i == AppResources.ViewIdResources.btn_delete) {
            if (listener != null) listener.onKeyPressed("##");
            return;
        } else if (i == AppResources.ViewIdResources.btn_cleanl) {
            if (listener != null) listener.onKeyPressed("**");
            return;
        }
    }

    /**
     * Acts as a toggle: a call while showing dismisses the popup. On API 21 alone it is lifted by
     * the navigation bar height.
     */
    public void showAt(View anchor) {
        if (!isShowing()) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                showAtLocation(anchor, Gravity.BOTTOM, 0, DensityUtils.getNavigationBarHeight(context));
            } else {
                showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
            }
        } else {
            dismiss();
        }

    }

    public interface SubjectKeyboardListener {
        /** 按键按下 */
        void onKeyPressed(String key);
    }

    /**
     * May be left null; every callback site checks for it.
     */
    public void setOnKeyboardListener(SubjectKeyboardListener listener) {
        this.listener = listener;
    }

    /**
     * input must be non-null, because length() is called on it directly.
     */
    public void updateButtonsEnabled(String input) {
        // The limit is checked against the caller's text at the moment of the call. "12345" (5
        // characters) keeps the keys enabled, while "600519" (6) disables them. From 5 characters,
        // one press of a group key such as "600" still makes the text 8 characters long.
        boolean enabled = input.length() < 6;
        contentView.findViewById(AppResources.ViewIdResources.btn_1).setEnabled(enabled);
        contentView.findViewById(AppResources.ViewIdResources.btn_2).setEnabled(enabled);
        contentView.findViewById(AppResources.ViewIdResources.btn_3).setEnabled(enabled);
        contentView.findViewById(AppResources.ViewIdResources.btn_4).setEnabled(enabled);
        contentView.findViewById(AppResources.ViewIdResources.btn_5).setEnabled(enabled);
        contentView.findViewById(AppResources.ViewIdResources.btn_6).setEnabled(enabled);
        contentView.findViewById(AppResources.ViewIdResources.btn_7).setEnabled(enabled);
        contentView.findViewById(AppResources.ViewIdResources.btn_8).setEnabled(enabled);
        contentView.findViewById(AppResources.ViewIdResources.btn_9).setEnabled(enabled);
        contentView.findViewById(AppResources.ViewIdResources.btn_0).setEnabled(enabled);
        contentView.findViewById(AppResources.ViewIdResources.btn_000).setEnabled(enabled);
        contentView.findViewById(AppResources.ViewIdResources.btn_002).setEnabled(enabled);
        contentView.findViewById(AppResources.ViewIdResources.btn_510).setEnabled(enabled);
        contentView.findViewById(AppResources.ViewIdResources.btn_600).setEnabled(enabled);
        contentView.findViewById(AppResources.ViewIdResources.btn_601).setEnabled(enabled);
        contentView.findViewById(AppResources.ViewIdResources.btn_300).setEnabled(enabled);
    }
}
