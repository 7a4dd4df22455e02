/*
 * Shows a numeric keypad popup at the bottom of the screen. Presses are gathered in inputBuffer,
 * and the whole buffer text goes to the listener after each one. Single digits append one
 * character; the 10, 100, 1000, 10000, 00 and 000 keys append their literal text. Delete removes
 * the last character and clean empties the buffer. After each notification the buffer is cut back
 * to 8 characters, so the listener can briefly see longer text. setInput loads the buffer without
 * any callback.
 */
package com.sellalia.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.sellalia.AppResources;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DensityUtils;

/** 查询用数字键盘 */
public class QueryHyKeyboardPopup extends PopupWindow {
    private final static String TAG = QueryHyKeyboardPopup.class.getSimpleName();

    private final Context context;
    /**
     * Holds the typed text between presses; the listener receives only copies made with toString.
     */
    private final StringBuilder inputBuffer = new StringBuilder();
    private View contentView;
    private QueryKeyboardListener listener = null;

    public QueryHyKeyboardPopup(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater, construction stops before contentView and the buttons are set up.
        if (inflater == null) {
            DebugLog.logDebug(TAG, "QueryHyPoupWindow: inflater is empty");
            return;
        }

        contentView = inflater.inflate(AppResources.LayoutResources.ql_keyboard_queryhy, new LinearLayout(context), false);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        // A transparent but non-null background keeps outside-touch dismissal working while
        // showing no visible backdrop.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setAnimationStyle(android.R.style.Animation_Dialog);

        // The close icon calls onClear but leaves inputBuffer unchanged, so reopening the popup
        // keeps the old text unless setInput is called.
        contentView.findViewById(AppResources.ViewIdResources.iv_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) listener.onClear();
            }
        });

        bindButtons();
    }

    /**
     * Shared by the delete and clean buttons, which are told apart by view id.
     */
    private final View.OnClickListener deleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int i = view.getId();
            if (i == AppResources.ViewIdResources.btn_del) {
                // Delete on an empty buffer returns before notifying, so the listener gets no
                // callback.
                if (inputBuffer.length() == 0) return;
                inputBuffer.deleteCharAt(inputBuffer.length() - 1);
            } else if (i == AppResources.ViewIdResources.btn_clean) {
                inputBuffer.delete(0, inputBuffer.length());
            }

            // The 8-character cut happens after the listener has seen the text, and only when a
            // listener is set. With no listener the buffer can grow past 8.
            if (listener != null) {
                listener.onInputChanged(inputBuffer.toString());
                if (inputBuffer.length() > 8) inputBuffer.delete(8, inputBuffer.length());
            }
        }
    };

    private final View.OnClickListener numberClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // If the id matches no key, s stays empty; the listener is still notified with
            // unchanged text.
            String s = "";
            int i = v.getId();
            if (i == AppResources.ViewIdResources.btn_0) {
                s = "0";
            } else if (i == AppResources.ViewIdResources.btn_1) {
                s = "1";
            } else if (i == AppResources.ViewIdResources.btn_2) {
                s = "2";
            } else if (i == AppResources.ViewIdResources.btn_3) {
                s = "3";
            } else if (i == AppResources.ViewIdResources.btn_4) {
                s = "4";
            } else if (i == AppResources.ViewIdResources.btn_5) {
                s = "5";
            } else if (i == AppResources.ViewIdResources.btn_6) {
                s = "6";
            } else if (i == AppResources.ViewIdResources.btn_7) {
                s = "7";
            } else if (i == AppResources.ViewIdResources.btn_8) {
                s = "8";
            } else if (i == AppResources.ViewIdResources.btn_9) {
                s = "9";
            } else if (i == AppResources.ViewIdResources.btn_10) {
                // Multi-digit keys append text rather than multiply: "5" followed by the 10 key
                // gives "510".
                s = "10";
            } else if (i == AppResources.ViewIdResources.btn_100) {
                s = "100";
            } else if (i == AppResources.ViewIdResources.btn_1000) {
                s = "1000";
            } else if (i == AppResources.ViewIdResources.btn_10000) {
                s = "10000";
            } else if (i == AppResources.ViewIdResources.btn_00) {
                s = "00";
            } else if (i == AppResources.ViewIdResources.btn_000) {
                s = "000";
            }
            inputBuffer.append(s);

            if (listener != null) {
                listener.onInputChanged(inputBuffer.toString());
                // Example: buffer "1234567" plus the 000 key gives "1234567000". The listener
                // receives all 10 characters, then the buffer is cut to "12345670".
                if (inputBuffer.length() > 8) inputBuffer.delete(8, inputBuffer.length());
            }

        }
    };

    /**
     * Each key is wired to one of the two shared listeners. Delete and clean go to
     * deleteClickListener; all sixteen value keys go to numberClickListener.
     */
    private void bindButtons() {
        contentView.findViewById(AppResources.ViewIdResources.btn_del).setOnClickListener(deleteClickListener);
        contentView.findViewById(AppResources.ViewIdResources.btn_clean).setOnClickListener(deleteClickListener);

        contentView.findViewById(AppResources.ViewIdResources.btn_0).setOnClickListener(numberClickListener);
        contentView.findViewById(AppResources.ViewIdResources.btn_1).setOnClickListener(numberClickListener);
        contentView.findViewById(AppResources.ViewIdResources.btn_2).setOnClickListener(numberClickListener);
        contentView.findViewById(AppResources.ViewIdResources.btn_3).setOnClickListener(numberClickListener);
        contentView.findViewById(AppResources.ViewIdResources.btn_4).setOnClickListener(numberClickListener);
        contentView.findViewById(AppResources.ViewIdResources.btn_5).setOnClickListener(numberClickListener);
        contentView.findViewById(AppResources.ViewIdResources.btn_6).setOnClickListener(numberClickListener);
        contentView.findViewById(AppResources.ViewIdResources.btn_7).setOnClickListener(numberClickListener);
        contentView.findViewById(AppResources.ViewIdResources.btn_8).setOnClickListener(numberClickListener);
        contentView.findViewById(AppResources.ViewIdResources.btn_9).setOnClickListener(numberClickListener);
        contentView.findViewById(AppResources.ViewIdResources.btn_00).setOnClickListener(numberClickListener);
        contentView.findViewById(AppResources.ViewIdResources.btn_000).setOnClickListener(numberClickListener);
        contentView.findViewById(AppResources.ViewIdResources.btn_10).setOnClickListener(numberClickListener);
        contentView.findViewById(AppResources.ViewIdResources.btn_100).setOnClickListener(numberClickListener);
        contentView.findViewById(AppResources.ViewIdResources.btn_1000).setOnClickListener(numberClickListener);
        contentView.findViewById(AppResources.ViewIdResources.btn_10000).setOnClickListener(numberClickListener);
    }

    /**
     * Replaces the buffer text without notifying the listener. A null value appends the text
     * "null", as StringBuilder does.
     */
    public void setInput(String value) {
        inputBuffer.delete(0, inputBuffer.length());
        inputBuffer.append(value);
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

    public interface QueryKeyboardListener {
        /** 键盘状态变化 */
        void onInputChanged(String currentContent);

        /** 关闭键盘 */
        void onClear();
    }

    /**
     * The listener may be null; the handlers check for it before each callback.
     */
    public void setOnKeyboardListener(QueryKeyboardListener listener) {
        this.listener = listener;
    }
}
