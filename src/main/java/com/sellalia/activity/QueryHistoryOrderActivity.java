/*
 * Shows a screen of past trades for a chosen time range: four radio buttons pick how far back to
 * look, and each pick replaces the content area with a new OrderQueryFragment. The fragment gets a
 * Bundle holding a fixed child type, today as the end date and a start date worked out from the
 * checked button.
 */
package com.sellalia.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.fragment.OrderQueryFragment;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DebugLog;

/**
 * 查询历史成交
 */
public class QueryHistoryOrderActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{

    private static final String TAG = QueryHistoryOrderActivity.class.getSimpleName();

    private RadioGroup radioGroup;
    private TextView titleView;
    private TextView backView;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(LayoutResources.ql_activity_query_history_order);
    }

    @Override
    protected void initViews() {
        radioGroup = (RadioGroup) findViewById(ViewIdResources.rg_main);
        titleView = (TextView) findViewById(ViewIdResources.tv_title);
        backView = (TextView) findViewById(ViewIdResources.tv_back);
    }

    @Override
    protected void initData() {
        titleView.setText("历史成交查询");

        // Checks the first child of the group if it is a RadioButton, so a range is selected on
        // entry; RadioGroup only calls onCheckedChanged if its listener is already registered when
        // this runs.
        View view = radioGroup.getChildAt(0);
        if (view instanceof RadioButton) {
            RadioButton radioButton = (RadioButton) view;
            radioButton.setChecked(true);
        }
    }

    @Override
    protected void initListeners() {
        radioGroup.setOnCheckedChangeListener(this);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initExtra() {
    }

    @Override
    protected void onHandleMessage(Message msg) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkId) {
        DebugLog.logInfo(TAG, "checkId:" + checkId);
        // A new Bundle is built on every change, so each range gets its own fragment arguments and
        // none carry over.
        Bundle bundle = new Bundle();
        bundle.putInt("query_child_type", 225);
        bundle.putString("enddate", DateUtils.getToday());
        // Start dates use "yyyyMMdd": button 1 goes back 7 days, and buttons 2 to 4 go back 1, 3
        // and 6 months. An id matching none of them leaves "startdate" unset.
        if (checkId == ViewIdResources.rbtn_1) {
            bundle.putString("startdate", DateUtils.getDaysAgo(7, "yyyyMMdd"));
        } else if (checkId == ViewIdResources.rbtn_2) {
            bundle.putString("startdate", DateUtils.getMonthsAgo(1, "yyyyMMdd"));
        } else if (checkId == ViewIdResources.rbtn_3) {
            bundle.putString("startdate", DateUtils.getMonthsAgo(3, "yyyyMMdd"));
        } else if (checkId == ViewIdResources.rbtn_4) {
            bundle.putString("startdate", DateUtils.getMonthsAgo(6, "yyyyMMdd"));
        }

        OrderQueryFragment orderQueryFragment = OrderQueryFragment.newInstance(bundle);

        // replace removes the fragment shown before, so only the result list for the latest range
        // stays in fl_content.
        getSupportFragmentManager().beginTransaction()
            .replace(ViewIdResources.fl_content, orderQueryFragment)
            .commit();
    }

}
