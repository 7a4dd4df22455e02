/*
 * Hosts one QLMTxbjFragment in fl_container of the ql_activity_my_choose layout. The fragment is
 * created in initViews and exposed through the public txbjFragment field, and the remaining
 * BaseActivity hooks are empty.
 */
package com.sellalia.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;

import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.fragment.QLMTxbjFragment;

public class TxbjActivity extends BaseActivity {

    public QLMTxbjFragment txbjFragment = null;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(LayoutResources.ql_activity_my_choose);
    }

    @Override
    protected void initViews() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        txbjFragment = new QLMTxbjFragment();
        // replace swaps out whatever fragment the container already holds, so a fresh fragment is
        // shown each time initViews runs.
        ft.replace(ViewIdResources.fl_container, txbjFragment);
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

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only defers to the superclass; nothing is rebuilt here when the configuration changes.
        super.onConfigurationChanged(newConfig);
    }

}
