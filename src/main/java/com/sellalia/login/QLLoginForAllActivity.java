/*
 * Container screen that hosts one login fragment in fl_content and lets the title switch between
 * options login and stock login. initData commits the options fragment, then initApp builds a
 * popup of two text rows. Tapping the title toggles that popup, and choosing a row swaps in the
 * matching fragment. Leaving through the back label or the back key posts LoginEvent(0) before
 * finishing.
 */
package com.sellalia.login;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellalia.AppResources;
import com.sellalia.activity.BaseActivity;
import com.sellalia.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录页面启动activity
 */
public class QLLoginForAllActivity extends BaseActivity {

    private TextView titleView;
    /**
     * Built in initApp; the title listener toggles it and TypeSwitchListener closes it.
     */
    private PopupWindow popupWindow = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // FLAG_SECURE keeps the login screen out of screenshots and the recent-apps thumbnail.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(AppResources.LayoutResources.ql_activity_login_forall);
    }

    @Override
    protected void initViews() {

        titleView = (TextView) findViewById(AppResources.ViewIdResources.tv_title);
        titleView.setText("期权交易登录");
    }

    @Override
    protected void initData() {

        // Options login is the fragment shown before any title switch.
        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
        QLLoginQQFragment contentFragment = new QLLoginQQFragment();
        fragmentManager.replace(AppResources.ViewIdResources.fl_content, contentFragment);
        fragmentManager.commit();

        // The popup is built once here; the title listener does nothing while popupWindow is null.
        initApp();
    }

    @Override
    protected void initListeners() {

        findViewById(AppResources.ViewIdResources.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is posted before finish so subscribers learn the login screen was
                // left, with type 0.
                EventBus.getDefault().post(new LoginEvent(0));
                finish();
            }
        });

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When hidden, the popup is shown 20 pixels below the title, and when showing it
                // is dismissed; the same instance is reused.
                if (popupWindow != null && !popupWindow.isShowing()) {
                    popupWindow.showAsDropDown(titleView, 0, 20);
                } else if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }


    @Override
    protected void initExtra() {

    }

    @Override
    protected void onHandleMessage(Message msg) {

    }

    private void initApp() {
        List<String> titleList = new ArrayList<String>();
        titleList.add("期权交易登录");
        titleList.add("股票交易登录");

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundResource(AppResources.DrawableBackgroundResources.bg_popwindow);

        // One centred white-on-red row per title, each with its own TypeSwitchListener holding
        // that title.
        for (int i = 0;i < titleList.size(); i++) {
            TextView textView = new TextView(context);
            textView.setPadding(20, 20, 20, 20);
            textView.setGravity(Gravity.CENTER);
            textView.setText(titleList.get(i));
            textView.setTextSize(20);
            textView.setTextColor(ContextCompat.getColor(context, android.R.color.white));
            textView.setBackgroundResource(AppResources.ColorResources.bg_red);
            textView.setOnClickListener(new TypeSwitchListener(titleList.get(i)));
            linearLayout.addView(textView);

            // A 1dp gray divider with 10px side margins goes between rows but not after the last,
            // so two titles give one divider.
            if (i < titleList.size()-1) {
                LinearLayout line = new LinearLayout(context);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, (int) DensityUtils.dp2px(context, 1));
                params1.setMargins(10, 0, 10, 0);
                line.setLayoutParams(params1);
                line.setBackgroundColor(Color.LTGRAY);
                linearLayout.addView(line);
            }
        }
        popupWindow = new PopupWindow(linearLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setOutsideTouchable(true);
        // Focusable with outside touch and a transparent background, so a tap outside the popup
        // closes it.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * Applies a popup choice: sets the title, closes the popup and replaces the fragment according
     * to the title text.
     */
    private class TypeSwitchListener implements View.OnClickListener {

        private final String typeName;

        public TypeSwitchListener(String typeName) {
            this.typeName = typeName;
        }

        @Override
        public void onClick(View v) {
            titleView.setText(typeName);
            if (popupWindow != null) {
                popupWindow.dismiss();
            }

            // Matching is by substring of the title text, so the row strings in initApp decide
            // which fragment loads; text containing neither leaves the current fragment in place.
            if (typeName.contains("期权")) {
                FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
                QLLoginQQFragment contentFragment = new QLLoginQQFragment();
                fragmentManager.replace(AppResources.ViewIdResources.fl_content, contentFragment);
                fragmentManager.commit();
            } else if (typeName.contains("股票")) {
                FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
                QLLoginGpFragment contentFragment = new QLLoginGpFragment();
                fragmentManager.replace(AppResources.ViewIdResources.fl_content, contentFragment);
                fragmentManager.commit();
            }

        }
    }

    @Override
    public void onBackPressed() {
        // The event is posted after the default back handling, matching the back-label path.
        super.onBackPressed();
        EventBus.getDefault().post(new LoginEvent(0));
        finish();
    }


}
