/*
 * Hosts a QueryFragment for one option query and, for history queries, a start/end date bar.
 * initExtra reads query_type, and initData passes it to the fragment in extras, adding default
 * dates for history types. The query button checks the range and hands it to the
 * OnDateRangeListener registered through setQueryListener. Dates are kept twice: as yyyyMMdd
 * strings in startDate and endDate for queries, and as yyyy年MM月dd日 text in the two views for
 * display and to seed the picker.
 */
package com.sellalia.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sellalia.AppResources;
import com.sellalia.fragment.QueryFragment;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DebugLog;
import com.sellalia.view.DatePickerPopup;

import java.util.Calendar;

/**
 * 期权模块  管理日期选择的通用查询界面
 */

public class OptionsQueryManageActivity extends BaseActivity implements View.OnClickListener {

    private static final String LOG_TAG = OptionsQueryManageActivity.class.getSimpleName();

    private TextView backView;
    public TextView titleView;
    private LinearLayout rootLayout;
    private LinearLayout dateLayout;
    private TextView startView;
    private TextView endView;
    private TextView queryView;

    /**
     * Must be registered before the query button is tapped, since onClick calls it without a null
     * check.
     */
    private OnDateRangeListener queryListener;
    /**
     * Set by initExtra and read by initData, which calls contains on it, so it must be present
     * before initData runs.
     */
    private String queryType;
    private String startDate;
    private String endDate;
    private Bundle extras;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(AppResources.LayoutResources.ql_activity_options_query_manage);
    }

    @Override
    protected void initViews() {

        rootLayout = (LinearLayout) findViewById(AppResources.ViewIdResources.ll_root);
        dateLayout = (LinearLayout) findViewById(AppResources.ViewIdResources.ll_date);
        titleView = (TextView) findViewById(AppResources.ViewIdResources.tv_title);
        backView = (TextView) findViewById(AppResources.ViewIdResources.tv_back);
        startView = (TextView) findViewById(AppResources.ViewIdResources.tv_start);
        endView = (TextView) findViewById(AppResources.ViewIdResources.tv_end);
        queryView = (TextView) findViewById(AppResources.ViewIdResources.tv_query);
        extras = new Bundle();
    }

    @Override
    protected void initData() {
        extras.putString("query_type", queryType);
        // A type containing 历史 gets a default range from one month ago to today. The range is
        // shown in the date bar and passed to the fragment as startdate and enddate. Other types
        // pass only query_type, and the date bar keeps its layout visibility.
        if (queryType.contains("历史")) {
            startView.setText(DateUtils.reformatDate(DateUtils.getMonthsAgo(1, "yyyyMMdd"), "yyyyMMdd", "yyyy年MM月dd日"));
            endView.setText(DateUtils.reformatDate(DateUtils.getToday(), "yyyyMMdd", "yyyy年MM月dd日"));
            startDate = DateUtils.getMonthsAgo(1, "yyyyMMdd");
            endDate = DateUtils.getToday();
            extras.putString("startdate", startDate);
            extras.putString("enddate", endDate);

            dateLayout.setVisibility(View.VISIBLE);
            QueryFragment queryFragment = QueryFragment.newInstance(extras);
            getSupportFragmentManager().beginTransaction().replace(AppResources.ViewIdResources.fl_content, queryFragment).commit();
        } else {
            QueryFragment queryFragment = QueryFragment.newInstance(extras);
            getSupportFragmentManager().beginTransaction().replace(AppResources.ViewIdResources.fl_content, queryFragment).commit();
        }
    }

    @Override
    protected void initListeners() {
        backView.setOnClickListener(this);
        startView.setOnClickListener(this);
        endView.setOnClickListener(this);
        queryView.setOnClickListener(this);
    }

    @Override
    protected void initExtra() {
        try {
            queryType = getIntent().getStringExtra("query_type");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == AppResources.ViewIdResources.tv_back) {
            finish();
        } else if (view.getId() == AppResources.ViewIdResources.tv_start) {
            showDatePicker(startView.getText().toString().trim(), startView);
        } else if (view.getId() == AppResources.ViewIdResources.tv_end) {
            showDatePicker(endView.getText().toString().trim(), endView);
        } else if (view.getId() == AppResources.ViewIdResources.tv_query) {
            // Both strings are parsed as yyyyMMdd, and a difference below minus one second is
            // rejected. Equal dates pass with a delta of 0, while an end date one day before the
            // start gives -86,400,000 ms and a toast.
            long startTime = DateUtils.parseCalendar(startDate, "yyyyMMdd").getTimeInMillis();
            long endTime = DateUtils.parseCalendar(endDate, "yyyyMMdd").getTimeInMillis();
            long delta = endTime - startTime;
            if (delta < -1000) {
                Toast.makeText(OptionsQueryManageActivity.this, "结束日期小于开始日期", Toast.LENGTH_LONG).show();
            } else {
                queryListener.onQuery(startDate, endDate);
            }
        }
    }

    /**
     * Dims the window to 70% while the picker is open; the dismiss listener below sets alpha back
     * to 1.
     */
    private void showDatePicker(String start, final TextView view) {
        Calendar calendar = DateUtils.parseCalendar(start, "yyyy年MM月dd日");
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);

        // Calendar months are 0-based, so 1 is added before the month goes to the picker. The
        // month the picker returns is used as is when formatting.
        DatePickerPopup popup = new DatePickerPopup(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), new DatePickerPopup.DateSelectListener() {
            @Override
            public void onDateSelected(int year, int month, int day) {
                view.setText(String.format("%s年%s月%s日", String.valueOf(year), DateUtils.padTwoDigits(month), DateUtils.padTwoDigits(day)));
                // Only the start view updates startDate; any other view passed here updates
                // endDate.
                if (view.getId() == AppResources.ViewIdResources.tv_start) {
                    startDate = year + DateUtils.padTwoDigits(month) + DateUtils.padTwoDigits(day);
                    DebugLog.logError(LOG_TAG, startDate);
                } else {
                    endDate = year + DateUtils.padTwoDigits(month) + DateUtils.padTwoDigits(day);
                    DebugLog.logError(LOG_TAG, endDate);
                }
            }
        });
        popup.show(rootLayout);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    @Override
    protected void onHandleMessage(Message msg) {

    }

    public void setQueryListener(OnDateRangeListener queryListener) {
        this.queryListener = queryListener;
    }

    /**
     * Receives the checked range as two yyyyMMdd strings.
     */
    public interface OnDateRangeListener {
        void onQuery(String startDate, String endDate);
    }

}
