/*
 * Shows query results inside a HistoryQueryFragment, titled from the "query_type" Intent extra.
 * For types containing "历史" it also shows a start and end date row, preset to one month ago and
 * today. Date choices go through a DatePickerPopup, and the query button checks the order of the
 * dates and passes them to a QueryListener. Dates are held twice: in each TextView as
 * "yyyy年MM月dd日" and in startDate/endDate as "yyyy/MM/dd". The two forms are kept in step by the
 * popup callback.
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

import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.fragment.HistoryQueryFragment;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DebugLog;
import com.sellalia.view.DatePickerPopup;

import java.util.Calendar;
import java.util.Locale;

/**
 * 查询按日期的历史资料
 */
public class StockHistoryQueryActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout dateLayout;
    private LinearLayout rootLayout;
    private TextView backView;
    private TextView startDateView;
    private TextView endDateView;
    private TextView queryButton;

    private String startDate;
    private String endDate;

    private QueryListener queryListener;

    /**
     * Set only by initExtra from the Intent; initViews and initData both need it non-null, so
     * initExtra must run before them.
     */
    private String queryType;
    /**
     * Arguments shared by both fragment branches. Only the history branch adds "startdate" and
     * "enddate".
     */
    private Bundle queryArgs;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(LayoutResources.ql_activity_options_query_manage);
    }

    @Override
    protected void initViews() {
        rootLayout = (LinearLayout) findViewById(ViewIdResources.ll_root);
        dateLayout = (LinearLayout) findViewById(ViewIdResources.ll_date);
        TextView titleView = (TextView) findViewById(ViewIdResources.tv_title);
        backView = (TextView) findViewById(ViewIdResources.tv_back);
        startDateView = (TextView) findViewById(ViewIdResources.tv_start);
        endDateView = (TextView) findViewById(ViewIdResources.tv_end);
        queryButton = (TextView) findViewById(ViewIdResources.tv_query);

        // Drops the first "tra_股票".length() (6) characters of the type to build the title, so the
        // extra must be at least that long.
        titleView.setText(queryType.substring("tra_股票".length(), queryType.length()));

        queryArgs = new Bundle();
    }

    @Override
    protected void initData() {
        queryArgs.putString("query_type", queryType);

        if (queryType.contains("历史")) {
            startDateView.setText(DateUtils.reformatDate(DateUtils.getMonthsAgo(1, "yyyyMMdd"), "yyyyMMdd", "yyyy年MM月dd日"));
            endDateView.setText(DateUtils.reformatDate(DateUtils.getToday(), "yyyyMMdd", "yyyy年MM月dd日"));

            // Keeps the "yyyy/MM/dd" copies that onClick parses, separate from the "yyyy年MM月dd日"
            // text shown to the user.
            startDate = DateUtils.getMonthsAgo(1, "yyyy/MM/dd");
            endDate = DateUtils.reformatDate(DateUtils.getToday(), "yyyyMMdd", "yyyy/MM/dd");

            queryArgs.putString("startdate", startDate);
            queryArgs.putString("enddate", endDate);

            dateLayout.setVisibility(View.VISIBLE);

            HistoryQueryFragment fragment = HistoryQueryFragment.newInstance(queryArgs);
            getSupportFragmentManager().beginTransaction()
                    .replace(ViewIdResources.fl_content, fragment)
                    .commit();
        } else {
            // Types without "历史" get a fragment with only "query_type"; dateLayout keeps its
            // layout visibility and startDate/endDate stay null.
            HistoryQueryFragment fragment = HistoryQueryFragment.newInstance(queryArgs);
            getSupportFragmentManager().beginTransaction()
                    .replace(ViewIdResources.fl_content, fragment)
                    .commit();
        }
    }

    @Override
    protected void initListeners() {
        backView.setOnClickListener(this);
        startDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);
        queryButton.setOnClickListener(this);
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
    protected void onHandleMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIdResources.tv_back) {
            finish();
        } else if (v.getId() == ViewIdResources.tv_start) {
            showDatePicker(startDateView.getText().toString().trim(), startDateView);
        } else if (v.getId() == ViewIdResources.tv_end) {
            showDatePicker(endDateView.getText().toString().trim(), endDateView);
        } else if (v.getId() == ViewIdResources.tv_query) {
            // Equal dates give 0 and pass. An end date one day before the start gives about
            // -86,400,000 ms, which is below -1000 and shows the warning instead of querying.
            long start = DateUtils.parseCalendar(startDate, "yyyy/MM/dd").getTimeInMillis();
            long end = DateUtils.parseCalendar(endDate, "yyyy/MM/dd").getTimeInMillis();
            if (end - start < -1000) {
                Toast.makeText(this, "结束日期小于开始日期", Toast.LENGTH_LONG).show();
            } else {
                // setQueryListener must have been called before the query view is tapped, since
                // queryListener is used without a check.
                queryListener.onQuery(startDate, endDate);
            }
        }
    }

    /**
     * 日期选择器
     */
    private void showDatePicker(String date, final TextView targetView) {
        // Parses the date text shown in the view. Calendar months start at 0, so one is added
        // before they go to the popup.
        Calendar calendar = DateUtils.parseCalendar(date, "yyyy年MM月dd日");
        WindowManager.LayoutParams params;
        params = getWindow().getAttributes();
        // Dims the window to 0.7 alpha while the popup is open; the dismiss listener below sets it
        // back to 1.
        params.alpha = 0.7f;
        getWindow().setAttributes(params);

        DatePickerPopup datePickerPopup = new DatePickerPopup(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), new DatePickerPopup.DateSelectListener() {
            @Override
            public void onDateSelected(int y, int m, int d) {
                // Updates both forms of the date at once, the padded display text and the
                // "yyyy/MM/dd" field picked by the target view's id. No query runs until the query
                // view is tapped.
                targetView.setText(String.format(Locale.getDefault(), "%d年%s月%s日", y, DateUtils.padTwoDigits(m), DateUtils.padTwoDigits(d)));
                if (targetView.getId() == ViewIdResources.tv_start) {
                    startDate = y + "/" + DateUtils.padTwoDigits(m) + "/" + DateUtils.padTwoDigits(d);
                    DebugLog.logError("StockHistoryQueryActivity", startDate);
                } else {
                    endDate = y + "/" +  DateUtils.padTwoDigits(m) + "/" + DateUtils.padTwoDigits(d);
                    DebugLog.logError("StockHistoryQueryActivity", endDate);
                }

            }
        });
        datePickerPopup.show(rootLayout);
        datePickerPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });

    }

    /**
     * Registers the one receiver of the checked start and end dates; a later call replaces the
     * earlier listener.
     */
    public void setQueryListener(QueryListener listener) {
        queryListener = listener;
    }

    public interface QueryListener {
        void onQuery(String from, String to);
    }

}
