/*
 * Shows SettingFragment in fl_main, passing "isshowback" set to true in its arguments bundle.
 */
package com.sellalia.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.fragment.SettingFragment;

/**
 * Description：设置
 */
public class SystemSettingActivity extends FragmentActivity{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.ql_activity_system_setting);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        Bundle args = new Bundle();
        args.putBoolean("isshowback", true);
        // replace puts a fresh fragment into the container on every onCreate.
        ft.replace(ViewIdResources.fl_main, SettingFragment.newInstance(args)).commit();
    }


}
