/*
 * Shows a bottom panel describing one position, with four choice buttons and a cancel button.
 * bindEntrust copies the fields of a PositionInfo into four TextViews found in the constructor. A
 * single shared click handler turns each choice button into a number from 0 to 3 for the
 * OnEntrustTypeListener. Every button click, cancel included, dismisses the panel, and
 * showAtBottom toggles it open or closed.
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
import com.sellalia.bean.PositionInfo;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DensityUtils;

public class EntrustPopupWindow extends PopupWindow {
    private static final String TAG = EntrustPopupWindow.class.getSimpleName();
    private final Context context;
    /**
     * Null until setOnEntrustTypeListener is called; clicks then still dismiss but report nothing.
     */
    private OnEntrustTypeListener listener = null;
    private TextView tvType;
    private TextView tvHyName;
    private TextView tvAverage;
    private TextView tvNum;

    public EntrustPopupWindow(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            DebugLog.logDebug(TAG, "EntrustPoupWindow: inflater is null");
        } else {
            View layout = inflater.inflate(AppResources.LayoutResources.ql_pwindow_entrust, new LinearLayout(context), false);
            setContentView(layout);
            setWidth(LayoutParams.MATCH_PARENT);
            setHeight(LayoutParams.WRAP_CONTENT);
            // Neither focusable nor outside-touchable, so a touch outside does not close it; only
            // the buttons or a second showAtBottom call do.
            setFocusable(false);
            setOutsideTouchable(false);
            update();
            ColorDrawable dw = new ColorDrawable(0x00000000);
            setBackgroundDrawable(dw);
            setAnimationStyle(android.R.style.Animation_Dialog);

            // One handler serves all five buttons: btn_pc gives 0, btn_pc2 gives 1, btn_pc3 gives
            // 2 and btn_fs gives 3, while btn_cancel only logs.
            View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int i = v.getId();
                    if (i == AppResources.ViewIdResources.btn_pc) {
                        if (listener != null) {
                            listener.onTypeSelected(0);
                        }
                    } else if (i == AppResources.ViewIdResources.btn_pc2) {
                        if (listener != null) {
                            listener.onTypeSelected(1);
                        }
                    } else if (i == AppResources.ViewIdResources.btn_pc3) {
                        if (listener != null) {
                            listener.onTypeSelected(2);
                        }
                    } else if (i == AppResources.ViewIdResources.btn_fs) {
                        if (listener != null) {
                            listener.onTypeSelected(3);
                        }
                    } else if (i == AppResources.ViewIdResources.btn_cancel) {
                        DebugLog.logDebug("button click", "onClick: btn_cancel");
                    }
                    // Runs for every clicked button after the listener call, so the listener runs
                    // while the panel is still showing.
                    dismiss();
                }
            };
            layout.findViewById(AppResources.ViewIdResources.btn_pc).setOnClickListener(click);
            layout.findViewById(AppResources.ViewIdResources.btn_pc2).setOnClickListener(click);
            layout.findViewById(AppResources.ViewIdResources.btn_pc3).setOnClickListener(click);
            layout.findViewById(AppResources.ViewIdResources.btn_fs).setOnClickListener(click);
            layout.findViewById(AppResources.ViewIdResources.btn_cancel).setOnClickListener(click);

            tvType = (TextView) layout.findViewById(AppResources.ViewIdResources.tv_type);
            tvHyName = (TextView) layout.findViewById(AppResources.ViewIdResources.tv_hyName);
            tvAverage = (TextView) layout.findViewById(AppResources.ViewIdResources.tv_average);
            tvNum = (TextView) layout.findViewById(AppResources.ViewIdResources.tv_num);
        }
    }

    /**
     * Must follow a constructor that found an inflater, since the TextViews are only assigned
     * there. A null bean leaves the previous text in place.
     */
    public void bindEntrust(PositionInfo bean) {
        if (bean != null) {
            // A null or empty name is shown as an empty string.
            tvType.setText(TextUtils.isEmpty(bean.typeName) ? "" : bean.typeName);
            tvHyName.setText(TextUtils.isEmpty(bean.contractName) ? "" : bean.contractName);
            // %s prints costPrice and quantity as they stand, so a null value appears as the word
            // null; e.g. a quantity of 5 shows as 5张.
            tvAverage.setText(String.format("成本价:%s", bean.costPrice));
            tvNum.setText(String.format("%s张", bean.quantity));
        }
    }

    /**
     * Toggles the panel. On API level 21 it sits the navigation bar height above the bottom edge.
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

    public void setOnEntrustTypeListener(OnEntrustTypeListener listener) {
        this.listener = listener;
    }

    public interface OnEntrustTypeListener {
        void onTypeSelected(int position);
    }

}
