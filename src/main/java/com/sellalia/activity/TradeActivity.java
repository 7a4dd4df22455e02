/*
 * Hosts a single TradeFragment in fl_content and passes activity results on to it. The tab it
 * opens on comes from the "trade_index" extra, default 0. Most other BaseActivity hooks are left
 * empty.
 */
package com.sellalia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;

import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.fragment.TradeFragment;

public class TradeActivity extends BaseActivity {

    private TradeFragment tradeFragment = null;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(LayoutResources.ql_activity_trade);
    }

    @Override
    protected void initViews() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        tradeFragment = new TradeFragment();
        try {
            // selectedTab is set before the commit, so the fragment already has it when it is
            // attached.
            tradeFragment.selectedTab = this.getIntent().getIntExtra("trade_index", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ft.replace(ViewIdResources.fl_content, tradeFragment);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Every result that reaches this activity is also passed to tradeFragment, and any
            // exception thrown there is swallowed.
            tradeFragment.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {

        }
    }

}
