/*
 * Shows a paged, date-bounded history query as a two-part table, with one list for the first
 * column and a horizontally scrolling list for the rest, each under matching headers. The config
 * section named by the "query_type" argument gives the request ids and the columns. Requests go
 * out through requestData or requestDataByDate. handleMessage2 then either replaces the rows with
 * fillData or adds a page with appendData, depending on loadingMore, and refreshes both adapters.
 * The pull listener, the reply handler and the adapters all share offset, loadingMore and items,
 * and the hosting StockHistoryQueryActivity starts date queries through onQuery.
 */
package com.sellalia.fragment;

import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellalia.AppResources;
import com.sellalia.activity.StockHistoryQueryActivity;
import com.sellalia.bean.AccountSummary;
import com.sellalia.bean.QueryItem;
import com.sellalia.protocol.RecordTable;
import com.sellalia.utils.QuoteFormatUtils;
import com.sellalia.view.MLinkageHScrollView;
import com.sellalia.view.ScrollListView;
import com.sellalia.view.internal.LoadingLayout;
import com.sellalia.view.internal.PullToRefreshBase;
import com.sellalia.view.internal.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

public class HistoryQueryFragment extends BaseFragment implements
        StockHistoryQueryActivity.QueryListener {

    /**
     * Rows shared by both ColumnAdapters, so position N in either list is the same record.
     */
    private final List<QueryItem> items = new ArrayList<>();
    /**
     * Record field keys in configured order: key 0 fills the left column and the others fill the
     * right columns.
     */
    private final List<Integer> columnKeys = new ArrayList<>();
    private PullToRefreshScrollView refreshView;
    private LinearLayout titleLayout;
    private TextView titleView;
    private RelativeLayout bufferLayout;
    /**
     * Both are read from the "func1" config entry, and a reply is shown only when its arg1 equals
     * subFuncId.
     */
    private int funcId = 0;
    private int subFuncId = 0;
    private String queryType = "";
    private int dividerColor;
    private int textColor;
    private ScrollListView leftListView;
    private ScrollListView rightListView;
    private ColumnAdapter leftAdapter;
    private ColumnAdapter rightAdapter;
    /**
     * Date range sent with every request. It is set from the arguments and then replaced by each
     * onQuery.
     */
    private String startDate;
    private String endDate;

    private final int pageSize = 20;
    /**
     * Number of rows loaded so far, used as the start of the next page.
     */
    private int offset = 0;
    /**
     * Set before each request and read when the reply arrives, to choose between appending and
     * replacing.
     */
    private boolean loadingMore = false;

    public static HistoryQueryFragment newInstance(Bundle args) {
        HistoryQueryFragment fragment = new HistoryQueryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutResources.ql_item_mlistview_base_orderquery,
                container, false);
    }

    @Override
    public void initView() {
        leftListView = (ScrollListView) rootView.findViewById(AppResources.ViewIdResources.lv_Left);
        rightListView = (ScrollListView) rootView.findViewById(AppResources.ViewIdResources.lv_right);
        MLinkageHScrollView indicatorTitle = (MLinkageHScrollView) rootView
                .findViewById(AppResources.ViewIdResources.lhsv_title);
        MLinkageHScrollView indicatorContent = (MLinkageHScrollView) rootView
                .findViewById(AppResources.ViewIdResources.lhsv_Content);
        refreshView = (PullToRefreshScrollView) rootView.findViewById(AppResources.ViewIdResources.contentScrollView);
        titleView = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_title);
        titleLayout = (LinearLayout) rootView.findViewById(AppResources.ViewIdResources.ll_title);
        bufferLayout = (RelativeLayout) rootView.findViewById(AppResources.ViewIdResources.rl_buffer);
        // Each horizontal scroll view is linked to the other, so the header row and the data rows
        // scroll together.
        indicatorTitle.setLinkageScrollView(indicatorContent);
        indicatorContent.setLinkageScrollView(indicatorTitle);
        refreshView.setOnRefreshListener(refreshListener);

        // Both colours are read once from the skin manager and reused for every header.
        dividerColor = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_divider);
        textColor = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main);
    }

    @Override
    public void initData() {
        if (getActivity() instanceof StockHistoryQueryActivity) {
            ((StockHistoryQueryActivity) getActivity()).setQueryListener(this);
        }
        // Arguments must be read first because the column setup reads the config section named by
        // queryType.
        readArguments();
        initTitleColumns(queryType);

        // Adapters are attached before the first request so that the reply can notify them.
        leftAdapter = new ColumnAdapter(COLUMN_LEFT);
        rightAdapter = new ColumnAdapter(COLUMN_RIGHT);
        leftListView.setAdapter(leftAdapter);
        rightListView.setAdapter(rightAdapter);

        // Requests the first page. setupPullLabels then turns on both pull directions until the
        // reply narrows them.
        requestData(0, pageSize);
        setupPullLabels();
    }

    private void initTitleColumns(String queryType) {
        tradeConfig = app.getTradeCfg();
        SparseArray<String> column = new SparseArray<String>();

        int colCount = tradeConfig.getInt(queryType, "cn", 0);
        // "func1" holds the two request ids as comma fields 1 and 2.
        String func = tradeConfig.getValue(queryType, "func1", "");

        funcId = QuoteFormatUtils.parseFieldInt(func, 1, ',');
        subFuncId = QuoteFormatUtils.parseFieldInt(func, 2, ',');
        // Titles are stored by field key, so two columns with the same key both show the later
        // title.
        for (int i = 0; i < colCount; i++) {
            String key = "c" + (i + 1);
            String value = tradeConfig.getValue(queryType, key, "");
            String title = QuoteFormatUtils.extractField(value, 1,
                    ',');
            int filedKey = QuoteFormatUtils.parseFieldInt(
                    QuoteFormatUtils.extractField(value, 3, ','),
                    1, ':');
            columnKeys.add(filedKey);
            column.put(filedKey, title);
        }
        // The first title goes to the fixed left header. Each other title gets a header a fifth of
        // the screen wide, matching the right column widths in ColumnAdapter.
        for (int i = 0; i < columnKeys.size(); i++) {
            if (i == 0) {
                titleView.setText(column.get(columnKeys.get(i)));
                titleView.setTextColor(textColor);
                titleView.setBackgroundColor(dividerColor);
                titleView.setTextSize(14);
            } else {
                TextView tv = new TextView(context);
                tv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                tv.setGravity(Gravity.CENTER);
                tv.setText(column.get(columnKeys.get(i)));
                tv.setTextColor(textColor);
                tv.setPadding(0, 15, 0, 15);
                tv.setTextSize(14);
                tv.setBackgroundColor(dividerColor);
                titleLayout.addView(tv);
            }
        }
    }

    /**
     * 请求数据
     */
    private void requestData(int offset, int pageSize) {
        // The request carries the stored dates and queryType, and the reply reaches handleMessage2
        // through this handler.
        app.mTradegpNet.setHandler(handler);

        final AccountSummary struct = new AccountSummary();
        struct.fundAccount = app.gpAccountInfo.basicInfo.fundAccount;
        struct.tradePassword = app.gpAccountInfo.basicInfo.tradePassword;
        struct.offset = offset;
        struct.pageSize = pageSize;
        struct.startDate = startDate;
        struct.endDate = endDate;
        struct.queryType = queryType;
        app.mTradegpNet.sendQuery(funcId, subFuncId, struct);
    }

    private void requestDataByDate(String startDate, String endDate) {
        // The dates are stored, so later pulls keep this range. The query restarts at offset 0
        // and replaces the list.
        this.startDate = startDate;
        this.endDate = endDate;
        offset = 0;
        loadingMore = false;
        app.mTradegpNet.setHandler(handler);

        final AccountSummary struct = new AccountSummary();
        struct.fundAccount = app.gpAccountInfo.basicInfo.fundAccount;
        struct.tradePassword = app.gpAccountInfo.basicInfo.tradePassword;
        struct.offset = offset;
        struct.pageSize = pageSize;
        struct.startDate = startDate;
        struct.endDate = endDate;
        struct.queryType = queryType;
        app.mTradegpNet.sendQuery(funcId, subFuncId, struct);
    }

    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            case 100:
                // Replies whose arg1 differs from subFuncId are ignored.
                if (msg.arg1 == subFuncId) {
                    if (msg.obj instanceof RecordTable) {
                        if (loadingMore) {
                             appendData((RecordTable) msg.obj);
                        } else {
                             fillData((RecordTable) msg.obj);
                             // After a full reload, fewer than 20 rows means there is no further
                             // page, so only the pull from the top stays on. For example, 12 rows
                             // turn the bottom pull off, and 20 or more keep both directions.
                             if (items.size() < 20) {
                                 refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                             } else {
                                 refreshView.setMode(PullToRefreshBase.Mode.BOTH);
                             }
                        }
                        // The buffer is hidden and the refresh ended after every reply in this
                        // branch, including an empty append.
                        bufferLayout.setVisibility(View.GONE);
                        leftAdapter.notifyDataSetChanged();
                        rightAdapter.notifyDataSetChanged();

                        refreshView.onRefreshComplete();
                    }
                }
                break;
            // Replies 102 and 106 leave the rows unchanged but still stop the spinner and hide the
            // buffer, so the screen does not stay loading.
            case 102:
            case 106:
                bufferLayout.setVisibility(View.GONE);
                leftAdapter.notifyDataSetChanged();
                rightAdapter.notifyDataSetChanged();
                refreshView.onRefreshComplete();
                break;
        }
    }

    private void fillData(RecordTable packet) {
        if (getActivity() == null) return;
        // Replaces all rows, storing each configured key's value untrimmed.
        items.clear();
        int count = packet.getRowCount();
        for (int i = 0; i < count; i++) {
            packet.moveToRow(i);
            QueryItem item = new QueryItem();
            item.values.clear();
            for (int j = 0; j < columnKeys.size(); j++) {
                int key = columnKeys.get(j);
                String value = packet.getString(key);
                item.values.put(key, value);
            }
            items.add(item);
        }
        // offset becomes the row count: 20 rows make the next bottom pull start at 20.
        offset = items.size();
    }

    private void appendData(RecordTable packet) {
        if (getActivity() == null) return;
        int count = packet.getRowCount();
        // An empty page means there is no more data, so a toast is shown and the bottom pull is
        // turned off.
        if (count == 0) {
            Toast.makeText(context, "没有更多数据", Toast.LENGTH_LONG).show();
            refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            // For example, offset 20 and a page of 15 rows give 35.
            offset += count;
            for (int i = 0; i < count; i++) {
                packet.moveToRow(i);
                QueryItem item = new QueryItem();
                item.values.clear();
                for (int j = 0; j < columnKeys.size(); j++) {
                    int key = columnKeys.get(j);
                    String value = packet.getString(key);
                    item.values.put(key, value);
                }
                items.add(item);
            }
        }
    }

    private void readArguments() {
        // Without arguments, queryType stays "" and the dates stay null.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            queryType = bundle.getString("query_type");
            startDate = bundle.getString("startdate");
            endDate = bundle.getString("enddate");
        }
    }

    private void setupPullLabels() {
        refreshView.setMode(PullToRefreshBase.Mode.BOTH);

        // The proxy for (true, false) sets the top labels and (false, true) the bottom ones. The
        // loading drawables are removed from both.
        LoadingLayout startLabels = refreshView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("松开刷新");// 下来达到一定距离时，显示的提示
        startLabels.setLoadingDrawable(null);

        LoadingLayout endLabels = refreshView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载");
        endLabels.setRefreshingLabel("好嘞! 正在加载...");
        endLabels.setReleaseLabel("松开加载");
        endLabels.setLoadingDrawable(null);
    }

    private final PullToRefreshBase.OnRefreshListener<ScrollView> refreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
            if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                // Clearing the flag makes the reply replace the rows, so with 35 rows loaded all
                // 35 are fetched again in one request.
                loadingMore = false;
                // A pull from the top restarts at 0 and passes offset, but at least one page, as the size.
                requestData(0, Math.max(offset, pageSize));
            } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                // The flag stays true until a top pull or onQuery clears it, so every reply in
                // between is appended.
                loadingMore = true;
                // A pull from the bottom sends pageSize as the size. With offset 20 it
                // sends 20 and 20.
                requestData(offset, pageSize);
            }
        }
    };

    @Override
    public void onQuery(String startDate, String endDate) {
        // Shows the loading buffer, which handleMessage2 hides again when the reply comes.
        bufferLayout.setVisibility(View.VISIBLE);
        requestDataByDate(startDate, endDate);
    }

    /**
     * Column identifiers passed to ColumnAdapter to choose its layout.
     */
    private final static int COLUMN_LEFT = 1;
    private final static int COLUMN_RIGHT = 0;

    /**
     * Both instances read the shared items and columnKeys. column decides whether a row shows only
     * key 0 or keys 1 onward.
     */
    class ColumnAdapter extends BaseAdapter {

        final int column;

        public ColumnAdapter(int column) {
            this.column = column;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Text views are created once per new row view. Reused views already hold the right
            // number of them, since columnKeys does not change after initData.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(AppResources.LayoutResources.ql_item_mlistview_query, parent, false);
                holder.container = (LinearLayout) convertView.findViewById(AppResources.ViewIdResources.ll_itme);
                switch (column) {
                case COLUMN_RIGHT:
                    for (int i = 0; i < columnKeys.size() - 1; i++) {
                        TextView tv = new TextView(context);
                        tv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5,
                                LinearLayout.LayoutParams.MATCH_PARENT));
                        tv.setGravity(Gravity.CENTER);
                        tv.setTextColor(cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main));
                        holder.container.addView(tv);
                    }
                    break;
                case COLUMN_LEFT:
                    TextView tv = new TextView(context);
                    tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT));
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextColor(cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main));
                    holder.container.addView(tv);
                    break;
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            switch (column) {
            case COLUMN_RIGHT:
                // Right rows put key i into child i - 1, so with 4 keys a row has 3 children
                // showing keys 1 to 3.
                for (int i = 1; i < columnKeys.size(); i++) {
                    TextView tv = (TextView) holder.container.getChildAt(i - 1);
                    int key = columnKeys.get(i);
                    tv.setText(items.get(position).values.get(key));
                }
                break;
            case COLUMN_LEFT:
                // Left rows show only the first key, in their single full-width child.
                TextView tv = (TextView) holder.container.getChildAt(0);
                int key = columnKeys.get(0);
                tv.setText(items.get(position).values.get(key));
                break;
            }
            return convertView;
        }

        class ViewHolder {
            LinearLayout container;
        }
    }
}
