package com.sellalia.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.x;

import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.fragment.SettingFragment;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(LayoutResources.ql_activity_my_choose);
    }

    @Override
    protected void initViews() {
        // Needs fl_container from the layout set in initLayout. isshowback is passed as true for
        // this standalone screen.
        x ft = e().a();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isshowback", true);
        SettingFragment fragment = SettingFragment.newInstance(bundle);
        ft.b(ViewIdResources.fl_container, fragment);
        ft.b();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initExtra() {

    }

    @Override
    protected void onHandleMessage(Message msg) {

    }

}
