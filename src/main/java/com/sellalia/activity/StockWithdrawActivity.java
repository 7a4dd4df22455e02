/*
 * Hosts the order-withdrawal list: the activity only wires the back button and the title, and
 * initData places a StockWithdrawFragment into fl_withd_open.
 */
package com.sellalia.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.sellalia.AppResources;
import com.sellalia.fragment.StockWithdrawFragment;

public class StockWithdrawActivity extends BaseActivity {

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(AppResources.LayoutResources.ql_activity_withdraw_open);
    }

    @Override
    protected void initViews() {
        findViewById(AppResources.ViewIdResources.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView)findViewById(AppResources.ViewIdResources.tv_title)).setText("撤单");
    }

    @Override
    protected void initData() {
        // history_query_child_type 3 is handed to the fragment as its argument bundle; replace
        // removes any fragment already in the container.
        Bundle bundle = new Bundle();
        bundle.putInt("history_query_child_type", 3);
        getSupportFragmentManager().beginTransaction()
                .replace(AppResources.ViewIdResources.fl_withd_open, StockWithdrawFragment.newInstance(bundle))
                .commit();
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
