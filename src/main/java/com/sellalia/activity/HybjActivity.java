/*
 * Shows a table of contract quotes, narrowed by a filter on direction, expiry date, xsd and hyd,
 * and lets the user re-sort it by tapping column headers. Column field ids come from stored
 * preferences and drive both the header cells built in initData and the HybjAdapter rows. Every
 * data request is a freshly built ContractFilter kept in quoteRequest. It is sent with
 * QuoteRequests.requestCmd28 after app.mHqNet is pointed at this activity's handler, and replies
 * arrive in onHandleMessage and replace the adapter's data. Filter values from HybjFilterActivity
 * are kept in the saved* fields and re-applied in onResume, while addScrollView and syncScroll
 * move the registered HScrollViewContract views together.
 */
package com.sellalia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.AppResources.ColorResources;
import com.sellalia.AppResources.DrawableIconResources;
import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.adapter.HybjAdapter;
import com.sellalia.bean.ContractFilter;
import com.sellalia.bean.PositionList;
import com.sellalia.bean.QuoteList;
import com.sellalia.bean.StockQuoteItem;
import com.sellalia.protocol.QuoteRequests;
import com.sellalia.utils.AmountFormatter;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DrawableUtils;
import com.sellalia.utils.FilterTextUtils;
import com.sellalia.utils.SortUtils;
import com.sellalia.view.HScrollViewContract;

import java.util.ArrayList;
import java.util.List;

public class HybjActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = HybjActivity.class.getSimpleName();

    private TextView backButton;
    public HorizontalScrollView scrollView;
    private ListView listView;
    private TextView titleView;
    private TextView filterTextView;
    private HScrollViewContract headerScrollView;
    private LinearLayout groupLayout;
    private TextView nameView;
    private ImageView filterIcon;
    private ImageView refreshIcon;

    /**
     * Holds the header scroll view first, then any views registered through addScrollView;
     * syncScroll walks this list.
     */
    private final List<HScrollViewContract> scrollViews = new ArrayList<>();
    private HybjAdapter fieldAdapter;
    /**
     * Current request, rebuilt by loadQuotes and applySavedFilter; column taps and refresh resend
     * it after changing at most its sortType.
     */
    private ContractFilter quoteRequest;
    private List<Integer> fieldIds;
    /**
     * Field id of the last tapped column, -1 until one is tapped; together with selectedTextView
     * and selectedView it lets a tap on another column clear the old arrow and highlight.
     */
    private int selectedColumn = -1;
    private TextView selectedTextView;
    private View selectedView;

    // 筛选条件
    private StockQuoteItem savedTitle;
    /**
     * -1 means nothing chosen; these values are narrowed to byte when copied into the request, so
     * -1 is sent as (byte) -1.
     */
    private int savedType = -1;
    private int savedDate = -1;
    private int savedXsd = -1; // 虚实度
    private int savedHyd = -1; // 活跃度

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(LayoutResources.ql_activity_hybj);
    }

    @Override
    protected void initViews() {
        backButton = (TextView) findViewById(ViewIdResources.tv_back);
        listView = (ListView) findViewById(ViewIdResources.lv_hybj);
        titleView = (TextView) findViewById(ViewIdResources.tv_title);
        filterTextView = (TextView) findViewById(ViewIdResources.tv_showSx);
        headerScrollView = (HScrollViewContract) findViewById(ViewIdResources.hsvc);
        groupLayout = (LinearLayout) findViewById(ViewIdResources.ll_group);
        nameView = (TextView) findViewById(ViewIdResources.tv_name);
        filterIcon = (ImageView) findViewById(ViewIdResources.iv_sx);
        refreshIcon = (ImageView) findViewById(ViewIdResources.iv_refresh);
    }

    @Override
    protected void initData() {
        scrollViews.add(headerScrollView);
        titleView.setText("合约筛选");
        nameView.setTextColor(ContextCompat.getColor(HybjActivity.this, ColorResources.ql_zx_list_text));
        nameView.setBackgroundColor(ContextCompat.getColor(HybjActivity.this, ColorResources.ql_zx_list_title_bg));

        // The order of these ids fixes the column order for both the header cells and the adapter
        // rows.
        fieldIds = app.spUtils.getHybjFields();
        for (Integer fieldId : fieldIds) {
            LinearLayout layout = new LinearLayout(context);
            // Each header cell is one fifth of the screen width; screenWidth is also handed to
            // HybjAdapter.
            layout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, LinearLayout.LayoutParams.MATCH_PARENT));// 每个标题大小
            layout.setGravity(Gravity.CENTER);
            layout.setBackgroundColor(ContextCompat.getColor(HybjActivity.this, ColorResources.ql_zx_list_title_bg));

            TextView textView = new TextView(context);
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.CENTER);
            textView.setText(SortUtils.getFieldName(fieldId));
            textView.setTextColor(ContextCompat.getColor(HybjActivity.this, ColorResources.ql_zx_list_text));

            // Each header cell gets its own listener instance, so the ascending flag is tracked
            // per column.
            layout.setOnClickListener(new ColumnSortListener(fieldId, textView));

            layout.addView(textView);
            groupLayout.addView(layout);
        }

        // 列表
        fieldAdapter = new HybjAdapter(HybjActivity.this, screenWidth, fieldIds);
        listView.setAdapter(fieldAdapter);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // 是否保存筛选条件
        if (app.spUtils.getBoolean("is_save_hysx")) {
            String title = app.spUtils.getString("hybj_title");
            applySavedFilter(new Gson().fromJson(title, StockQuoteItem.class),
                    app.spUtils.getInt("hybj_type", -1), app.spUtils.getInt("hybj_date", -1),
                    app.spUtils.getInt("hybj_xsd", -1), app.spUtils.getInt("hybj_hyd", -1));
            // 保存筛选条件
            savedTitle = new Gson().fromJson(title, StockQuoteItem.class);
            savedType = app.spUtils.getInt("hybj_type", -1);
            savedDate = app.spUtils.getInt("hybj_date", -1);
            savedXsd = app.spUtils.getInt("hybj_xsd", -1);
            savedHyd = app.spUtils.getInt("hybj_hyd", -1);
        } else {
            // With no saved filter, the menu entry at index 0 is used with all four filters at -1.
            loadQuotes(0, -1, -1, -1, -1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.logDebug(TAG, "onResume()");
        try {
            // Resends the request with the saved filter on every resume; this is how values stored
            // by onActivityResult reach the table. While savedTitle is null, applySavedFilter
            // throws at title.toString() and the exception is only logged here.
            applySavedFilter(savedTitle, savedType, savedDate, savedXsd, savedHyd);
        } catch (Exception e) {
            DebugLog.logError(TAG, e.toString());
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void loadQuotes(final int pos, final int direction, final int date, final int xsd, final int hyd) {
        DebugLog.logInfo(TAG, "direction:" + direction + " date:" + date + " xsd:" + xsd + " hyd:" + hyd);
        app.mStockInfos.clear();
        quoteRequest = new ContractFilter();

        // Narrowing to byte keeps -1 as -1, and any value above 127 wraps to a negative byte.
        quoteRequest.direction = (byte) direction;
        quoteRequest.expiryDate = (byte) date;
        quoteRequest.virtualLevel = (byte) xsd;
        quoteRequest.activityLevel = (byte) hyd;

        // The first request sorts ascending on the fixed field 0xBC; column taps overwrite
        // sortType later.
        quoteRequest.sortType = (byte) SortUtils.getSortType(0xBC, true);
        quoteRequest.filterFlag = 1;

        quoteRequest.startPosition = 0;
        quoteRequest.requestCount = -1;

        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    QuoteList menu;
                    // 代码表
                    if (app.mTMenu.quotes.size() > 0 && !TextUtils.isEmpty(app.mTMenu.quotes.get(pos).stockName)) {
                        return true;
                    }

                    // Otherwise the stored menu is read once. If it does not parse with at least
                    // one quote, no request is sent.
                    menu = new Gson().fromJson(app.spUtils.getString("txbj_menu"), QuoteList.class);
                    if (menu == null || menu.quotes.size() <= 0) {
                        return false;
                    }
                    app.mTMenu = menu;

                    return true;
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    // Runs on the UI thread. The menu entry at pos becomes savedTitle, so onResume
                    // and later requests reuse the same contract, and its codes complete the
                    // request.
                    savedTitle = app.mTMenu.quotes.get(pos);
                    quoteRequest.marketCode = savedTitle.marketCode;
                    quoteRequest.contractCode = savedTitle.stockCode;

                    // The label joins the contract name and four filter texts with "+", giving
                    // name+direction+date+xsd+hyd.
                    String title = savedTitle.stockName + "+" + FilterTextUtils.getDirectionText(direction)
                            + "+" + FilterTextUtils.getDateText(date)
                            + "+" + FilterTextUtils.getXsdText(xsd)
                            + "+" + FilterTextUtils.getHydText(hyd);
                    filterTextView.setText(title);

                    // The handler is set before each send so the reply reaches this activity's
                    // onHandleMessage.
                    app.mHqNet.setHandler(handler);
                    QuoteRequests.requestCmd28(app.mHqNet, quoteRequest, fieldIds);
                }
            }
        };
        task.execute();
    }

    /**
     * Builds the same request as loadQuotes, but synchronously and for a given contract with no
     * menu lookup; title must be non-null.
     */
    private void applySavedFilter(StockQuoteItem title, int type, int date, int xsd, int hyd) {
        DebugLog.logInfo(TAG, title.toString());
        DebugLog.logInfo(TAG, "direction:" + type + " date:" + date + " xsd:" + xsd + " hyd:" + hyd);
        app.mStockInfos.clear();
        quoteRequest = new ContractFilter();

        quoteRequest.direction = (byte) type;
        quoteRequest.expiryDate = (byte) date;
        quoteRequest.virtualLevel = (byte) xsd;
        quoteRequest.activityLevel = (byte) hyd;

        quoteRequest.sortType = (byte) SortUtils.getSortType(0xBC, true);
        quoteRequest.filterFlag = 1;

        quoteRequest.startPosition = 0;
        quoteRequest.requestCount = -1;

        quoteRequest.marketCode = title.marketCode;
        quoteRequest.contractCode = title.stockCode;

        String name = title.stockName + "+" + FilterTextUtils.getDirectionText(type)
                + "+" + FilterTextUtils.getDateText(date)
                + "+" + FilterTextUtils.getXsdText(xsd)
                + "+" + FilterTextUtils.getHydText(hyd);
        filterTextView.setText(name);

        app.mHqNet.setHandler(handler);
        QuoteRequests.requestCmd28(app.mHqNet, quoteRequest, fieldIds);
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        filterIcon.setOnClickListener(this);
        refreshIcon.setOnClickListener(this);
    }

    @Override
    protected void initExtra() {

    }

    @Override
    protected void onHandleMessage(Message msg) {
        // Codes 100 and 101 are handled identically. Only replies with arg1 28 end the loading
        // indicator, and a PositionList payload replaces the adapter rows, tagged with the current
        // request's market code.
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 28) {
                    dismissLoading();
                    if (msg.obj instanceof PositionList) {
                        PositionList result = (PositionList) msg.obj;
                        fieldAdapter.setData(result.positions, quoteRequest.marketCode);
                    }
                }
                break;
            case 101:
                if (msg.arg1 == 28) {
                    dismissLoading();
                    if (msg.obj instanceof PositionList) {
                        PositionList result = (PositionList) msg.obj;
                        fieldAdapter.setData(result.positions, quoteRequest.marketCode);
                    }
                }
                break;
        }
    }

    /**
     * Toggles one column's sort direction, updates its arrow and highlight, and resends the
     * current request with the new sortType.
     */
    private class ColumnSortListener implements View.OnClickListener {

        private final int column;
        private final TextView sortTextView;
        /**
         * The flag is flipped before the request is sent. Tap 1 therefore sends ascending=false
         * with sort_down, and tap 2 sends true with sort_up.
         */
        private boolean ascending = true;

        public ColumnSortListener(int column, TextView textView) {
            this.column = column;
            this.sortTextView = textView;
        }

        @Override
        public void onClick(View v) {
            // Taps do nothing until a request carries a contract code.
            if (TextUtils.isEmpty(quoteRequest.contractCode)) {
                return;
            }
            v.setBackgroundColor(ContextCompat.getColor(context, ColorResources.ql_hybj_filed_selected_bg));
            // The previous column's arrow and background are reset only when it differs from this
            // one; tapping the same column again keeps its highlight.
            if (selectedColumn != -1 && selectedColumn != column) {
                if (selectedTextView != null) {
                    selectedTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                if (selectedView != null) {
                    selectedView.setBackgroundColor(ContextCompat.getColor(HybjActivity.this, ColorResources.ql_hybj_filed_bg));
                }
            }

            if (ascending) {
                ascending = false;
                DrawableUtils.setCompoundDrawables(context, sortTextView, 0, 0, DrawableIconResources.sort_down, 0);
            } else {
                ascending = true;
                DrawableUtils.setCompoundDrawables(context, sortTextView, 0, 0, DrawableIconResources.sort_up, 0);
            }
            quoteRequest.sortType = (byte) SortUtils.getSortType(column, ascending);

            app.mHqNet.setHandler(handler);
            QuoteRequests.requestCmd28(app.mHqNet, quoteRequest, fieldIds);

            // Recorded after sending so that the next tap on a different column can clear this
            // one.
            selectedColumn = column;
            selectedTextView = sortTextView;
            selectedView = v;
        }
    }

    @Override
    public void onClick(View v) {
        // Repeated clicks that come too quickly are dropped.
        if (AmountFormatter.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == ViewIdResources.tv_back) {
            this.finish();

        } else if (id == ViewIdResources.iv_sx) {
            Intent intent = new Intent(HybjActivity.this, HybjFilterActivity.class);
            // The result arrives in onActivityResult, which does not check this request code.
            startActivityForResult(intent, 0x0b);

        } else if (id == ViewIdResources.iv_refresh) {
            // Refresh resends quoteRequest unchanged, keeping the current filter and sort; the
            // loading indicator closes when a reply with arg1 28 arrives.
            showLoading("请求数据，请稍侯...");
            app.mHqNet.setHandler(handler);
            QuoteRequests.requestCmd28(app.mHqNet, quoteRequest, fieldIds);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.logDebug(TAG, "onActivityResult()");
        // Only stores the new values; onResume, which runs afterward, sends the request. Any other
        // result leaves the previous filter in place.
        if (resultCode == Activity.RESULT_OK) {
            savedTitle = (StockQuoteItem) data.getSerializableExtra("hybj_title");
            savedType = data.getIntExtra("hybj_type", -1);
            savedDate = data.getIntExtra("hybj_date", -1);
            savedXsd = data.getIntExtra("hybj_xsd", -1);
            savedHyd = data.getIntExtra("hybj_hyd", -1);
        }
    }

    /**
     * 用于同步所有滚动视图的滚动
     */
    public void addScrollView(final HScrollViewContract scrollView) {
        // A newly added view is scrolled to the offset of the last registered view. The scroll is
        // posted to the list view, and an offset of 0 needs no scroll.
        if (!scrollViews.isEmpty()) {
            int size = scrollViews.size();
            final int oldX = scrollViews.get(size - 1).getScrollX();
            if (oldX != 0) {
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(oldX, 0);
                    }
                });
            }
        }
        scrollViews.add(scrollView);
    }

    public void syncScroll(int l, int t, int oldl, int oldt) {
        // Smooth-scrolls each registered view, except the one held in the scrollView field, to
        // position l, t.
        for (HScrollViewContract scrollView1 : scrollViews) {
            if (scrollView != scrollView1) {
                scrollView1.smoothScrollTo(l, t);
            }
        }
    }
}
