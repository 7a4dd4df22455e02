/*
 * Hosts QQBDFragment on its own: initViews places a new instance in fl_container, and the other
 * lifecycle hooks do nothing.
 */
package com.sellalia.activity;

import android.os.Bundle;
import android.os.Message;

import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.fragment.QQBDFragment;

/*
 * 期权标的界面
 */
public class QQBDActivity extends BaseActivity {

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(LayoutResources.ql_activity_my_choose);
    }

    @Override
    protected void initViews() {
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in fl_container before adding the new one.
        transaction.replace(ViewIdResources.fl_container,new QQBDFragment());
        transaction.commit();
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
