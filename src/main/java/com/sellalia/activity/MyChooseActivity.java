/*
 * Hosts ZxFragment on a screen of its own. initViews places the fragment returned by obtain(true)
 * into fl_container, and the activity has no data, listeners or message handling of its own.
 */
package com.sellalia.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;

import com.sellalia.AppResources;
import com.sellalia.fragment.ZxFragment;

/**
 * 我的自选界面
 */
public class MyChooseActivity extends BaseActivity {

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(AppResources.LayoutResources.ql_activity_my_choose);
    }

    @Override
    protected void initViews() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(AppResources.ViewIdResources.fl_container, new ZxFragment().obtain(true));
        fragmentTransaction.commit();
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
