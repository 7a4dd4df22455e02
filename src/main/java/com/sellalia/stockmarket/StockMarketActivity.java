/*
 * Shows a ranked quote list for one market at a time, sortable by column. initData builds the
 * market tabs and column headers and sends the first request. Clicks on a tab change
 * selectedMarket, and clicks on a header change sortField and ascending. Each change calls
 * requestRank, which packs the market, sort, page size and field list into a request. That request
 * is sent on a worker thread over the quote connection. Replies come back to onHandleMessage,
 * which fills the left (code, name) and right (detail) lists from the same data. Rows stay aligned
 * vertically because both adapters get the same list. Columns stay aligned horizontally because
 * the header and content scroll views are linked both ways.
 */
package com.sellalia.stockmarket;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.AppResources.ColorResources;
import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.activity.BaseActivity;
import com.sellalia.bean.PositionList;
import com.sellalia.bean.ProtocolSettings;
import com.sellalia.protocol.QuoteRequests;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.SortUtils;
import com.sellalia.view.MLinkageHScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 股票行情：按市场分栏的排名列表([145,17])，点击列标题按该列排序(首次降序，再点切换升降序)。
 * 布局与期货行情相同(ql_activity_futuresmain_layout)。
 */
public class StockMarketActivity extends BaseActivity {
    private static final String TAG = StockMarketActivity.class.getSimpleName();

    /**
     * 标题栏点击回调，item 为被点击的 SortColumn
     */
    public interface OnStockItemClickListener {
        void onItemClick(View view, Object item);
    }

    // 市场分栏：标题和排名代码(市场 * 100 + 类别，见 MarketUtils.toMarketAndType)
    private static final String[] MARKET_TITLES = {"沪A", "深A"};
    /**
     * Index-aligned with MARKET_TITLES; a new market needs an entry in both arrays, and each code
     * splits as, for example, 201 into {2, 1}.
     */
    private static final int[] MARKET_CODES = {101, 201};
    // 列表字段：前两列(代码、名称)显示在左侧，其余在右侧
    private static final List<Integer> FIELDS = Arrays.asList(10, 12, 5, 17, 23, 6, 7, 3, 4, 2, 1);
    /**
     * Sent in settings.sessionId by requestRank.
     */
    private static final int PAGE_SIZE = 50;

    private TextView backView;
    private TitleAdapter titleAdapter;
    private QuoteListAdapter leftAdapter;
    private QuoteDetailAdapter rightAdapter;
    private LinearLayout rightTitleLayout;

    private final ArrayList<SortColumn> titles = new ArrayList<SortColumn>();
    /**
     * Index into MARKET_TITLES and MARKET_CODES; 0 makes the first tab the one shown and
     * highlighted at start.
     */
    private int selectedMarket = 0;
    private int sortField = 0;      // 0 表示未按列排序
    /**
     * Read only when sortField is non-zero.
     */
    private boolean ascending = false;

    @Override
    protected void onHandleMessage(Message msg) {
        DebugLog.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
            case 101:
                if (msg.arg1 == 17 && msg.obj instanceof PositionList) {
                    PositionList list = (PositionList) msg.obj;
                    // Both adapters get the same positions and field list, so row i on the left
                    // and row i on the right describe the same stock.
                    leftAdapter.setData(list.positions, FIELDS);
                    rightAdapter.setData(list.positions, FIELDS);
                    leftAdapter.notifyDataSetChanged();
                    rightAdapter.notifyDataSetChanged();
                }
                // Runs for every 100 or 101 message, so the spinner is dismissed even when the
                // reply is not a rank list.
                dismissLoading();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(LayoutResources.ql_activity_futuresmain_layout);
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(ViewIdResources.tv_title)).setText("股票行情");
        backView = (TextView) findViewById(ViewIdResources.tv_back);

        RecyclerView titleView = (RecyclerView) findViewById(ViewIdResources.first_subtitle);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        titleView.setHasFixedSize(true);
        titleView.setLayoutManager(manager);
        // The tab strip gets the screen width minus 30. TitleAdapter divides that by 4, so on a
        // 1080 px screen each tab is 1050 / 4 = 262 px.
        titleAdapter = new TitleAdapter(this, screenWidth - 30);
        titleView.setAdapter(titleAdapter);

        MLinkageHScrollView headerScroll = (MLinkageHScrollView) findViewById(ViewIdResources.lhsv_title);
        MLinkageHScrollView contentScroll = (MLinkageHScrollView) findViewById(ViewIdResources.lhsv_Content);
        // Linked in both directions, so dragging either the header row or the content moves the
        // other by the same amount.
        headerScroll.setLinkageScrollView(contentScroll);
        contentScroll.setLinkageScrollView(headerScroll);

        leftAdapter = new QuoteListAdapter(this, screenWidth);
        rightAdapter = new QuoteDetailAdapter(this, screenWidth);
        ((ListView) findViewById(ViewIdResources.content_Left)).setAdapter(leftAdapter);
        ((ListView) findViewById(ViewIdResources.content_right)).setAdapter(rightAdapter);

        ((TextView) findViewById(ViewIdResources.title_left)).setText("名称");
        rightTitleLayout = (LinearLayout) findViewById(ViewIdResources.title_right);
    }

    @Override
    protected void initData() {
        for (int i = 0; i < MARKET_TITLES.length; i++) {
            SortColumn column = new SortColumn();
            column.setId(String.valueOf(i));
            column.setTitle(MARKET_TITLES[i]);
            column.setSortCode(String.valueOf(MARKET_CODES[i]));
            column.setSelectState(i == selectedMarket ? 1 : 0);
            titles.add(column);
        }
        titleAdapter.setTitles(titles);
        titleAdapter.notifyDataSetChanged();
        // Headers are built before the first request, so they show before any data arrives.
        showColumnTitles();
        requestRank();
    }

    @Override
    protected void initListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleAdapter.setOnItemClickListener(new OnStockItemClickListener() {
            @Override
            public void onItemClick(View view, Object item) {
                // The id is the tab index written in initData, so it indexes MARKET_CODES
                // directly.
                selectedMarket = Integer.parseInt(((SortColumn) item).getId());
                for (SortColumn column : titles) {
                    // Compares by identity: item is the same SortColumn instance that TitleAdapter
                    // bound from this titles list.
                    column.setSelectState(column == item ? 1 : 0);
                }
                titleAdapter.notifyDataSetChanged();
                // sortField and ascending are kept, so the new market is fetched with the current
                // column sort.
                requestRank();
            }
        });
    }

    @Override
    protected void initExtra() {
    }

    /**
     * 右侧列标题，当前排序列带 ↓/↑ 并标红
     */
    private void showColumnTitles() {
        rightTitleLayout.removeAllViews();
        // Starts at 2 because FIELDS[0] and FIELDS[1] are drawn in the left list, which has its
        // own title.
        for (int i = 2; i < FIELDS.size(); i++) {
            final int field = FIELDS.get(i);
            TextView textView = new TextView(this);
            // Each column is a fifth of the screen wide; on a 1080 px screen the 9 columns take 9
            // × 216 = 1944 px.
            textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, LinearLayout.LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.CENTER);
            String title = SortUtils.getFieldName(field);
            if (field == sortField) {
                textView.setText(title + (ascending ? "↑" : "↓"));
                textView.setTextColor(0xffff0000);
            } else {
                textView.setText(title);
                textView.setTextColor(cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(ColorResources.ql_text_main));
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 新的列先按降序，同一列再点则切换升降序
                    ascending = field == sortField && !ascending;
                    sortField = field;
                    // All headers are rebuilt, so the arrow and the red colour move off the
                    // previous column.
                    showColumnTitles();
                    requestRank();
                }
            });
            rightTitleLayout.addView(textView);
        }
    }

    /**
     * 请求当前市场的排名数据
     */
    private void requestRank() {
        int[] marketAndType = MarketUtils.toMarketAndType(MARKET_CODES[selectedMarket]);
        final ProtocolSettings settings = new ProtocolSettings();
        settings.protocolId = (byte) marketAndType[0];
        settings.majorVersion = (byte) marketAndType[1];
        // 0 means no column sort; otherwise SortUtils turns the field and direction into the sort
        // byte.
        settings.minorVersion = (byte) (sortField == 0 ? 0 : SortUtils.getSortType(sortField, ascending));
        settings.flags = (short) 0;
        settings.sessionId = (short) PAGE_SIZE;
        // 列表字段之后再请求 19(小数位与合约单位)：价格按它显示
        final byte[] fields = new byte[FIELDS.size() + 1];
        for (int i = 0; i < FIELDS.size(); i++) {
            fields[i] = (byte) FIELDS.get(i).intValue();
        }
        fields[FIELDS.size()] = 19;
        showLoading("正在加载中");
        // Set on the main thread before the worker sends, so the reply goes to this activity's
        // handler.
        app.mHqNet.setHandler(handler);
        // The send runs off the main thread; its result comes back only through the handler set
        // above.
        new Thread(new Runnable() {
            @Override
            public void run() {
                QuoteRequests.requestRankCustom(app.mHqNet, settings, 17, fields, fields);
            }
        }).start();
    }
}
