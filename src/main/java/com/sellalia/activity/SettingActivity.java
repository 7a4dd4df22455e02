/*
 * Hosts a SettingFragment in fl_container and passes it "isshowback" = true. The fragment is added
 * in initViews; the other lifecycle hooks do nothing.
 */
package com.sellalia.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;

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
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isshowback", true);
        SettingFragment fragment = SettingFragment.newInstance(bundle);
        ft.replace(ViewIdResources.fl_container, fragment);
        ft.commit();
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
