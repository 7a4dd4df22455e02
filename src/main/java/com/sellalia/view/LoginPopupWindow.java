/*
 * Shows a full-screen popup with a seek bar whose value, shown in a text view, is confirmed
 * through OnLoginConfirmListener. The constructor restores the seek bar from one of two stored
 * strings on the app object, chosen by otype. It then installs a touch handler that closes the
 * popup when a touch ends above the content area. Confirming passes the displayed text, not the
 * raw progress, and every click on the confirm view dismisses the popup.
 */
package com.sellalia.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sellalia.AppResources;
import com.sellalia.app.QlMobileApp;
import com.sellalia.utils.DebugLog;

@SuppressLint("ViewConstructor")
public class LoginPopupWindow extends PopupWindow implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private static final String TAG = LoginPopupWindow.class.getSimpleName();
    private View contentView;
    private OnLoginConfirmListener listener = null;
    private TextView tvValue;

    public LoginPopupWindow(Activity context, int otype) {
        super(context);
        QlMobileApp g = QlMobileApp.getInstance();

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Returning here skips setContentView, so the popup is left without content.
        if (inflater == null) {
            DebugLog.logDebug(TAG, "LoginPopupWindow: inflater is empty");
            return;
        }
        contentView = inflater.inflate(AppResources.LayoutResources.ql_popupwin_login, new LinearLayout(context), false);
        tvValue = contentView.findViewById(AppResources.ViewIdResources.tv_login_on);
        SeekBar seekbar = contentView.findViewById(AppResources.ViewIdResources.seekbar_def);
        TextView tgOK = contentView.findViewById(AppResources.ViewIdResources.tv_login_ok);
        tgOK.setOnClickListener(this);
        // Registered before setProgress below, so the restored progress reaches tvValue through
        // onProgressChanged.
        seekbar.setOnSeekBarChangeListener(this);

        // otype 0 and 1 pick which stored string to restore; any other otype, or an empty string,
        // leaves the seek bar at its default.
        if (otype == 0) {
            if (!TextUtils.isEmpty(g.ProgressTimeQQ)) {
                seekbar.setProgress(Integer.parseInt(g.ProgressTimeQQ));
            }
        } else if (otype == 1) {
            if (!TextUtils.isEmpty(g.ProgressTimeGP)) {
                seekbar.setProgress(Integer.parseInt(g.ProgressTimeGP));
            }
        }
        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // MATCH_PARENT height makes the content view fill the window, which is how the touch
        // handler sees touches above the content area.
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);

        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);

        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View ftView = contentView.findViewById(AppResources.ViewIdResources.layout_content);
                // This is the top of the content block within contentView. A release with y above
                // it, e.g. y 100 against a top of 400, dismisses the popup.
                int height = ftView.getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                    v.performClick();
                }
                // Returning true on ACTION_DOWN is what lets later events, ACTION_UP included,
                // reach this handler.
                return true;
            }
        });

    }

    public void setOnLoginConfirmListener(OnLoginConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int id = seekBar.getId();
        if (id == AppResources.ViewIdResources.seekbar_def) {
            // Progress at or below 5 is shown as 5, e.g. 3 shows "5" while 12 shows "12"; this
            // text is what onClick reports.
            if (seekBar.getProgress() <= 5) {
                tvValue.setText("5");
            } else {
                tvValue.setText(String.valueOf(seekBar.getProgress()));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == AppResources.ViewIdResources.tv_login_ok) {
            if (listener != null) {
                listener.onConfirm(tvValue.getText().toString().trim());
            }
        }
        dismiss();
    }

    public interface OnLoginConfirmListener {
        void onConfirm(String value);
    }


}
