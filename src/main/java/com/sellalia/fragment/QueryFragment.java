/*
 * Shows a paged trade query as a two-part table. The first column sits in a fixed left list, and
 * the other columns sit in a right list whose header scrolls horizontally with it. initData reads
 * the query type and dates from the arguments, builds the headers and column keys from the trade
 * config, and requests the first page. Replies reach handleMessage2, which replaces or appends
 * rows through fillRecords and then redraws both adapters, which share one records list.
 * Pull-to-refresh reloads or pages onward, and the host activity's date callback restarts the
 * query from offset zero.
 */
package com.sellalia.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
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

import com.google.gson.Gson;
import com.sellalia.AppResources;
import com.sellalia.activity.OptionsQueryManageActivity;
import com.sellalia.bean.QueryItem;
import com.sellalia.bean.QuoteList;
import com.sellalia.bean.TradeRequestBase;
import com.sellalia.bean.StockQuoteItem;
import com.sellalia.protocol.RecordTable;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.QuoteFormatUtils;
import com.sellalia.utils.StringUtils;
import com.sellalia.view.MLinkageHScrollView;
import com.sellalia.view.ScrollListView;
import com.sellalia.view.internal.LoadingLayout;
import com.sellalia.view.internal.PullToRefreshBase;
import com.sellalia.view.internal.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

public class QueryFragment extends BaseFragment implements OptionsQueryManageActivity.OnDateRangeListener {

    /**
     * Rows shared by both adapters; each QueryItem maps a column key to its display text.
     */
    private final List<QueryItem> records = new ArrayList<>();
    /**
     * Column keys in config order; index 0 feeds the left list, and the rest feed the right list
     * and its header cells.
     */
    private final List<Integer> columnKeys = new ArrayList<>();
    /**
     * Config section name read from the query_type argument; it is also sent with every query.
     */
    private String queryType = "";
    /**
     * Date range sent with every page request; set from the arguments and replaced by onQuery.
     */
    private String startDate;
    private String endDate;
    private TextView titleView;
    private int titleHeight;
    private ScrollListView leftListView;
    private ScrollListView rightListView;
    private RecordAdapter leftAdapter;
    private RecordAdapter rightAdapter;
    private RelativeLayout bufferLayout;
    private LinearLayout titleLayout;
    /**
     * Request and response function ids parsed from func1; handleMessage2 ignores replies whose
     * arg1 differs from responseFuncId.
     */
    private int requestFuncId = 0;
    private int responseFuncId = 0;
    private PullToRefreshScrollView refreshLayout;
    private final int pageSize = 20;
    /**
     * Number of rows currently loaded; replaceRecords sets it and appendRecords advances it.
     */
    private int offset = 0;
    /**
     * True while the last request was a pull-up page, so its reply is appended instead of
     * replacing the list.
     */
    private boolean loadingMore = false;
    private int dividerColor;
    /**
     * Quote list used to fill in contract names when a row lacks one; it may stay null, which
     * every lookup checks.
     */
    private QuoteList menuConfig = null;
    private int[] columnWidths = null;
    private int currentIndex = 0;

    /**
     * 下拉刷新监听
     */
    private final PullToRefreshBase.OnRefreshListener<ScrollView> refreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
            // Pull-down re-requests rows 0 to offset, the range already loaded, and the reply
            // replaces the list.
            if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) { // 下拉刷新
                loadingMore = false;
                requestPage(0, offset);
            } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) { // 上拉加载
                loadingMore = true;
                // Pull-up asks for the next page: with 20 rows loaded this requests 20 to 40.
                requestPage(offset, offset + pageSize);
            }
        }
    };

    public QueryFragment() {
    }

    public static QueryFragment newInstance(Bundle args) {
        QueryFragment fragment = new QueryFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutResources.ql_item_mlistview_base_orderquery, container, false);
    }

    @Override
    public void initView() {
        leftListView = (ScrollListView) rootView.findViewById(AppResources.ViewIdResources.lv_Left);// 将指代为一整行的子项按列分为两部分，
        rightListView = (ScrollListView) rootView.findViewById(AppResources.ViewIdResources.lv_right); // 这是右边部分
        MLinkageHScrollView hScrollTitle = (MLinkageHScrollView) rootView.findViewById(AppResources.ViewIdResources.lhsv_title); // 左右滑动的title滚动视图
        MLinkageHScrollView hScrollCont = (MLinkageHScrollView) rootView.findViewById(AppResources.ViewIdResources.lhsv_Content); // 内容滚动视图
        refreshLayout = (PullToRefreshScrollView) rootView.findViewById(AppResources.ViewIdResources.contentScrollView);
        titleView = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_title);
        titleLayout = (LinearLayout) rootView.findViewById(AppResources.ViewIdResources.ll_title);
        bufferLayout = (RelativeLayout) rootView.findViewById(AppResources.ViewIdResources.rl_buffer);
        hScrollTitle.setLinkageScrollView(hScrollCont); // 给各个滚动视图设置互相关联对象
        hScrollCont.setLinkageScrollView(hScrollTitle);
        refreshLayout.setOnRefreshListener(refreshListener);
        dividerColor = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_divider);
    }

    @Override
    public void initData() {
        // Registers for the activity's date-range callback, which arrives in onQuery.
        if (getActivity() instanceof OptionsQueryManageActivity) {
            ((OptionsQueryManageActivity) getActivity()).setQueryListener(this);
        }
        // Order matters: initColumns needs queryType from the arguments, and requestPage needs the
        // function ids and column keys that initColumns sets.
        loadArguments();
        initColumns(queryType);
        // Mode 1 renders only the first column for the left list; mode 0 renders the remaining
        // columns for the right list.
        leftAdapter = new RecordAdapter(1);
        rightAdapter = new RecordAdapter(0);
        leftListView.setAdapter(leftAdapter);
        rightListView.setAdapter(rightAdapter);
        // Uses the in-memory menu when it has quotes; otherwise the menu is parsed from the JSON
        // saved under txbj_menu.
        if(app.mTMenu.quotes.size() > 0){
            menuConfig = app.mTMenu;
        } else {
            menuConfig = new Gson().fromJson(app.spUtils.getString("txbj_menu"), QuoteList.class);
        }

        // First page is rows 0 to pageSize; loadingMore is still false, so the reply replaces the
        // list.
        requestPage(0, pageSize);
        setupRefreshLabels();
    }

    /**
     * 初始化列，显示表头
     *
     * @param sectionName
     */
    private void initColumns(String sectionName) {
        tradeConfig = app.getTradeCfg();
        SparseArray<String> colMap = new SparseArray();//简化版的map，使用整型作为key
        // cn gives the column count, and each column is then described by its own key c1 to cN.
        final int columnCount = tradeConfig.getInt(sectionName, "cn", 0);
        String funcValue = tradeConfig.getValue(sectionName, "func1", ""); // 获取表头对应的funcId值
        String queryTitle = tradeConfig.getValue(sectionName, "c_title", ""); // 获取表头对应的标题
        titleHeight = tradeConfig.getInt(sectionName, "c_height", 0);
        // A c_height of 0 or a missing value falls back to WRAP_CONTENT.
        if (titleHeight == 0) {
            titleHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        // func1 is comma-separated: field 1 is the request function id and field 2 is the response
        // id that replies must carry.
        requestFuncId = QuoteFormatUtils.parseFieldInt(funcValue, 1, ',');
        responseFuncId = QuoteFormatUtils.parseFieldInt(funcValue, 2, ',');
        if (getActivity() instanceof OptionsQueryManageActivity) {
            ((OptionsQueryManageActivity) getActivity()).titleView.setText(queryTitle);
        }
        // Each cN value is comma-separated: field 1 is the header text and field 3 starts with the
        // column key before a colon. Because colMap is keyed by column key, two columns sharing a
        // key show the same header.
        for (int i = 0; i < columnCount; i++) {
            String field = "c" + (i + 1);
            String colValue = tradeConfig.getValue(sectionName, field, "");
            String queryColName = QuoteFormatUtils.extractField(colValue, 1, ',');
            String funKey = QuoteFormatUtils.extractField(colValue, 3, ',');
            int queryColFuncId = QuoteFormatUtils.parseFieldInt(funKey, 1, ':');
            columnKeys.add(queryColFuncId);
            colMap.put(queryColFuncId, queryColName);//<funId,decr>
        }
        columnWidths = new int[columnKeys.size()];
        for (int i = 0; i < columnKeys.size(); i++) {
            currentIndex = i;
            // The first header goes into the fixed titleView above the left list. Later headers
            // are added as cells screenWidth/3 wide, matching the cells RecordAdapter mode 0
            // builds for each row.
            if (i == 0) {
                titleView.setText(colMap.get(columnKeys.get(i)));
                titleView.setTextColor(getResources().getColor(AppResources.ColorResources.text_gray));
                titleView.setBackgroundColor(dividerColor);
                titleView.setTextSize(14);
            } else {
                TextView titleColumn = new TextView(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth / 3, LinearLayout.LayoutParams.MATCH_PARENT);
                titleColumn.setLayoutParams(layoutParams);
                titleColumn.setLines(1);
                titleColumn.setEllipsize(TextUtils.TruncateAt.END);
                titleColumn.setGravity(Gravity.CENTER);
                titleColumn.setText(colMap.get(columnKeys.get(i)));
                titleColumn.setTextColor(getResources().getColor(AppResources.ColorResources.text_gray));
                titleColumn.setPadding(0, 15, 0, 15);
                titleColumn.setTextSize(14);
                titleColumn.setBackgroundColor(dividerColor);
                titleLayout.addView(titleColumn);//逐个add txtview表头
            }
        }
    }

    /**
     * 请求分页数据
     *
     * @param start
     * @param stop
     */
    private void requestPage(int start, int stop) {
        // The network object is shared, so its handler is pointed at this fragment before every
        // send.
        app.mTradeqqNet.setHandler(handler);
        TradeRequestBase tradeRequest = new TradeRequestBase();
        tradeRequest.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        tradeRequest.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
        // The row range travels in entrustWay and requestFlag, the date range in loginName and
        // clientIpAddress, and the query type in macAddress.
        tradeRequest.entrustWay = start;
        tradeRequest.requestFlag = stop;
        tradeRequest.loginName = startDate;
        tradeRequest.clientIpAddress = endDate;
        DebugLog.logDebug("dataStart==" + startDate + ",dataStop==" + endDate);
        tradeRequest.macAddress = queryType;
        app.mTradeqqNet.sendQuery(requestFuncId, responseFuncId, tradeRequest);
    }

    /**
     * 重新请求数据
     * @param start 起始日期，与截止日期确定一个范围
     * @param end 截止日期，与起始日期确定一个范围
     */
    private void requestDateRange(String start, String end) {
        // Stores the new range so later pull-down and pull-up requests reuse it.
        startDate = start;
        endDate = end;
        // Resetting offset and loadingMore makes the reply replace the list, as a fresh query for
        // rows 0 to pageSize.
        offset = 0;
        loadingMore = false;
        app.mTradeqqNet.setHandler(handler);
        TradeRequestBase tradeRequest = new TradeRequestBase();
        tradeRequest.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        tradeRequest.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
        tradeRequest.entrustWay = offset;
        tradeRequest.requestFlag = pageSize;
        tradeRequest.loginName = start;
        tradeRequest.clientIpAddress = end;
        DebugLog.logDebug("dataStart==" + start + ",dataStop==" + end);
        tradeRequest.macAddress = queryType;
        app.mTradeqqNet.sendQuery(requestFuncId, responseFuncId, tradeRequest);
    }

    private void loadArguments() {
        // Without arguments, queryType stays empty and both dates stay null.
        if (getArguments() != null) {
            queryType = getArguments().getString("query_type");
            startDate = getArguments().getString("startdate");
            endDate = getArguments().getString("enddate");
        }
    }

    private void setupRefreshLabels() {
        // Both directions start enabled; pull-up is switched off later once a short first page or
        // an empty appended page shows there is no more data.
        refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
        LoadingLayout topLabels = refreshLayout.getLoadingLayoutProxy(true, false);
        topLabels.setPullLabel("下拉刷新");
        topLabels.setRefreshingLabel("正在刷新...");
        topLabels.setReleaseLabel("松开刷新");
        topLabels.setLoadingDrawable(null);
        LoadingLayout bottomLabels = refreshLayout.getLoadingLayoutProxy(false, true);
        bottomLabels.setPullLabel("上拉加载");
        bottomLabels.setRefreshingLabel("好嘞! 正在加载...");
        bottomLabels.setReleaseLabel("松开加载");
        bottomLabels.setLoadingDrawable(null);
    }

    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            case 100:
                // Only replies that match this query's response id and carry a RecordTable are
                // used.
                if (msg.arg1 == responseFuncId) {
                    if (msg.obj instanceof RecordTable) {
                        if (loadingMore) {
                            appendRecords((RecordTable) msg.obj);
                        } else {
                            replaceRecords((RecordTable) msg.obj);
                            // A first page shorter than pageSize means there is nothing more to
                            // load, so pull-up is disabled. For example, 7 rows with pageSize 20
                            // leaves only pull-down, while 20 rows keeps both directions.
                            if (records.size() < pageSize) {
                                refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                        }
                        // Hides the overlay shown by onQuery, redraws both lists and ends any
                        // refresh animation.
                        bufferLayout.setVisibility(View.GONE);
                        leftAdapter.notifyDataSetChanged();
                        rightAdapter.notifyDataSetChanged();
                        refreshLayout.onRefreshComplete();
                    }
                }
                break;
            case 102:
            // Messages 102 and 106 end the loading state without changing the records.
            case 106:
                bufferLayout.setVisibility(View.GONE);
                leftAdapter.notifyDataSetChanged();
                rightAdapter.notifyDataSetChanged();
                refreshLayout.onRefreshComplete();
                break;
            default:
                break;
        }
    }

    /**
     * 替换数据
     *
     * @param table
     */
    private void replaceRecords(RecordTable table) {
        // A detached fragment drops the reply, leaving records and offset unchanged.
        if (getActivity() == null) {
            return;
        }
        records.clear();
        fillRecords(table);
        // offset becomes the number of rows held, so the next pull-up starts right after them.
        offset = records.size();
    }

    /**
     * 添加更多
     *
     * @param table
     */
    private void appendRecords(RecordTable table) {
        if (getActivity() == null) {
            return;
        }
        // An empty page means the end was reached, so a toast is shown and pull-up is switched
        // off.
        if (table.getRowCount() == 0) {
            Toast.makeText(context, "没有更多数据", Toast.LENGTH_LONG).show();
            refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            // offset advances by the rows received; for example, 20 plus 15 gives 35.
            offset = offset + table.getRowCount();
            fillRecords(table);
        }
    }

    /**
     * 把表中每一行按列的funcId转换为记录
     *
     * @param table
     */
    private void fillRecords(RecordTable table) {
        // Moves the table's cursor to each row in turn and stores one value per column key,
        // post-processing a few keys.
        for (int i = 0; i < table.getRowCount(); i++) {
            table.moveToRow(i);
            QueryItem record = new QueryItem();
            record.values.clear();
            for (int j = 0; j < columnKeys.size(); j++) {
                int id = columnKeys.get(j);
                String value = table.getString(id);
                record.values.put(id, value);
                // Values under key 1336 lose their .000 suffix.
                if (id == 1336) {
                    value = value.replace(".000", "");
                    record.values.put(id, value);
                }
                // For key 220, text containing neither 开仓 nor 平仓 gets a suffix. The suffix is the
                // value under key 1998, or, if that is empty, a label picked from key 1750: 1, 2
                // and G select 开仓, 平仓 or 合约持仓调整, and G also drops the original text.
                if (id == 220) {
                    if (!value.contains("开仓") && !value.contains("平仓")) {
                        String extra = table.getString(1998);
                        if (StringUtils.isEmpty(extra)) {
                            String fullSpeedFlag = table.getString(1750);
                            if ("1".equals(fullSpeedFlag)) {
                                extra = "开仓";
                            } else if ("2".equals(fullSpeedFlag)) {
                                extra = "平仓";
                            } else if ("G".equals(fullSpeedFlag)) {
                                extra = "合约持仓调整";
                                value = "";
                            }
                        }
                        record.values.put(id, value + extra);
                    }
                }
                // A blank name under key 737 is filled from menuConfig by matching key 183 against
                // each stockCode; the loop has no break, so the last matching quote wins.
                if (id == 737) {//写入合约名称值
                    if (TextUtils.isEmpty(value) || TextUtils.isEmpty(value.trim())) {
                        if (menuConfig != null) {
                            if (menuConfig.quotes.size() > 0) {
                                for (StockQuoteItem stockQuoteItem : menuConfig.quotes) {
                                    if (stockQuoteItem.stockCode.equals(table.getString(183))) {
                                        record.name = stockQuoteItem.stockName;
                                        record.values.put(737, stockQuoteItem.stockName);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            records.add(record);
        }
    }

    @Override
    public void onQuery(String dateStart, String dateStop) {
        // Shows the loading overlay; handleMessage2 hides it when the reply or message 102 or 106
        // arrives.
        bufferLayout.setVisibility(View.VISIBLE);
        requestDateRange(dateStart, dateStop);
    }

    /**
     * column mode
     * 1-只显示第一列
     * 0-显示其余各列
     */
    class RecordAdapter extends BaseAdapter {
        /**
         * 1 for the left list, which shows the first column only; 0 for the right list, which
         * shows every other column.
         */
        final int columnMode;

        public RecordAdapter(int mode) {
            columnMode = mode;
        }

        @Override
        public int getCount() {
            // Both adapters count the same shared records list, so left and right rows stay in
            // step.
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowHolder holder;
            // Child TextViews are created once per recycled row: one full-width cell in mode 1, or
            // columnKeys.size() - 1 cells of screenWidth/3 in mode 0. The binding below relies on
            // that child count.
            if (convertView == null) {
                holder = new RowHolder();
                convertView = LayoutInflater.from(context).inflate(AppResources.LayoutResources.ql_item_mlistview_query, parent, false);
                holder.columnsLayout = (LinearLayout) convertView.findViewById(AppResources.ViewIdResources.ll_itme);
                switch (columnMode) {
                    case 1:
                        TextView left = new TextView(context);
                        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        left.setLayoutParams(lParams);
                        left.setGravity(Gravity.CENTER);// 设置对齐方式
                        left.setTextColor(cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main));
                        holder.columnsLayout.addView(left);
                        break;
                    case 0:
                        for (int i = 0; i < columnKeys.size() - 1; i++) {
                            TextView columnValue = new TextView(context);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 3, LinearLayout.LayoutParams.MATCH_PARENT);
                            columnValue.setLayoutParams(params);
                            columnValue.setGravity(Gravity.CENTER); // 设置对齐方式
                            columnValue.setTextColor(cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main));
                            holder.columnsLayout.addView(columnValue);
                        }
                        break;
                }
                convertView.setTag(holder);
            } else {
                holder = (RowHolder) convertView.getTag();
            }
            switch (columnMode) {
                case 1:
                    // When the first column's value is empty, the name is looked up in menuConfig
                    // by the record's code, and the first match is shown.
                    TextView textView = (TextView) holder.columnsLayout.getChildAt(0);
                    int key = columnKeys.get(0);
                    if (TextUtils.isEmpty(records.get(position).values.get(key))) {
                        if (menuConfig != null) {
                            for (StockQuoteItem bean : menuConfig.quotes) {
                                if (bean.stockCode.equals(records.get(position).code)) {
                                    textView.setText(bean.stockName);
                                    break;
                                }
                            }
                        }
                    } else {
                        textView.setText(records.get(position).values.get(key));
                    }
                    break;
                case 0:
                    // Column i goes into child i - 1 because the first column lives in the left
                    // list.
                    for (int i = 1; i < columnKeys.size(); i++) {
                        TextView itemColumn = (TextView) holder.columnsLayout.getChildAt(i - 1);
                        int k = columnKeys.get(i);
                        itemColumn.setText(records.get(position).values.get(k));
                    }

                    break;
            }
            return convertView;
        }

        class RowHolder {
            LinearLayout columnsLayout;
        }
    }

}
