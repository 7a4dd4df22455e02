/*
 * Order cancel screen whose list lives in an OrderCancelFragment, which initData places into
 * fl_content. The activity only supplies the title bar. The right-hand text asks the fragment to
 * cancel all orders, and the refresh icon asks it to query the orders again.
 */
package com.sellalia.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellalia.AppResources;
import com.sellalia.fragment.OrderCancelFragment;

/**
 * description: 期权撤单
 */

public class OptionsCancelActivity extends BaseActivity {
    /**
     * Created in initData and kept so the title bar actions can reach the fragment.
     */
    private OrderCancelFragment orderFragment = null;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(AppResources.LayoutResources.ql_activity_options_cancel);
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(AppResources.ViewIdResources.tv_title)).setText("撤单");
        findViewById(AppResources.ViewIdResources.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(AppResources.ViewIdResources.tv_right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both actions run only while app.isTradeLogin is set and the fragment exists, so
                // taps made before initData creates orderFragment do nothing.
                if (app.isTradeLogin && orderFragment != null) {
                    orderFragment.cancelAll();
                }
            }
        });
        ((ImageView) findViewById(AppResources.ViewIdResources.iv_refresh)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (app.isTradeLogin && orderFragment != null) {
                    orderFragment.queryOrders();
                }
            }
        });
    }

    @Override
    protected void initData() {
        orderFragment = new OrderCancelFragment();
        android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(AppResources.ViewIdResources.fl_content, orderFragment);
        fragmentTransaction.commit();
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
