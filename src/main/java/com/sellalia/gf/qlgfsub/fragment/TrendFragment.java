/*
 * Displays live market data for one instrument, whose market code and code loadStockInfo reads as
 * JSON under the key "hyinfo" on every use. Resuming, unhiding or becoming visible sends three
 * requests through app.mHqNet after pointing its handler at this fragment. Replies reach
 * handleMessage2, either directly or through onEvent from EventBus, and are routed on what and
 * arg1 to the header, the chart, the order book or the tick list. Each quote reply stores
 * realStock, which the tick colours and the quick-trade event read later, and sends a fresh tick
 * request. initData uses views that initView finds, so initView has to run first.
 */
package com.sellalia.gf.qlgfsub.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.AppResources;
import com.sellalia.activity.LandscapeActivity;
import com.sellalia.activity.LoginForQQActivity;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.adapter.MultiItemAdapter;
import com.sellalia.app.IndexedValue;
import com.sellalia.bean.CellValue;
import com.sellalia.bean.DeliveryInfo;
import com.sellalia.bean.EntryList;
import com.sellalia.bean.OrderStatusInfo;
import com.sellalia.bean.QuoteSnapshot;
import com.sellalia.bean.SecurityLimit;
import com.sellalia.bean.StockInfo;
import com.sellalia.bean.StockPriceBlock;
import com.sellalia.bean.TableRow;
import com.sellalia.event.TradeEvent;
import com.sellalia.fragment.BaseFragment;
import com.sellalia.gf.qlgfsub.QLGFSubMainActivity;
import com.sellalia.protocol.QuoteRequests;
import com.sellalia.qqtrade.activity.TradeQqActivity;
import com.sellalia.utils.AmountFormatter;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.QuoteFormatUtils;
import com.sellalia.view.TrendLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 走势图
 */
public class TrendFragment extends BaseFragment implements View.OnClickListener {
    private static final String logTag = TrendFragment.class.getSimpleName();

    private TrendLayout trendLayout;
    private TextView nowPriceText;
    private TextView changeText;
    private TextView percentText;
    private TextView tradeButton;
    private TextView quickButton;
    private RelativeLayout tradeLayout;

    /**
     * Six label and value pairs of header statistics. showHeadInfo fills the values; it rewrites
     * the labels only for market codes 1 and 2, so for other codes the labels from the layout
     * stay.
     */
    private TextView name1Text;
    private TextView value1Text;
    private TextView name2Text;
    private TextView value2Text;
    private TextView name3Text;
    private TextView value3Text;
    private TextView name4Text;
    private TextView value4Text;
    private TextView name5Text;
    private TextView value5Text;
    private TextView name6Text;
    private TextView value6Text;

    private TextView statusView;
    private TextView statusView3;
    private TextView landscapeButton;
    private ListView buySellList;
    private ListView detailList;
    private ImageView toggleButton;
    /**
     * Panel holding the order book and tick list. initData sets it to GONE, and only
     * showOrderBook, for a quote whose kind is not 1, or the toggle button makes it visible again.
     */
    private LinearLayout rightLayout;
    private FrameLayout contentLayout;

    /**
     * Theme text colour from the skin manager, read once in initView and used for neutral prices,
     * row titles and unchanged values.
     */
    private int textMainColor;

    /**
     * Last tick block as received. showTickList writes its running totals into the results of
     * copy(), not into these entries.
     */
    private List<QuoteSnapshot> tickList;
    private MultiItemAdapter<QuoteSnapshot> tickAdapter;

    /**
     * Latest quote with requestType 0x67, or null until the first one arrives. At bind time the
     * tick adapter reads its preClose or settlePrice as the reference price, and the quick button
     * posts it on EventBus.
     */
    private StockInfo realStock;
    private boolean autoRefresh = true;
    private long lastUpdateTime = 0;
    /**
     * Decimals for tick prices. It starts at 2 and only quote replies with what 100 update it;
     * replies with what 101 leave it unchanged.
     */
    private int priceDecimals = 2;

    /**
     * Only the toggle button changes this flag. showOrderBook reveals the panel only while it is
     * true, so a collapsed panel stays collapsed when new quotes arrive.
     */
    private boolean bottomPanelShown = true;  // 右侧面板是否显示
    /**
     * Set in initData when the stored orderDirection is 1 or 2. The tick adapter then gives the
     * third column a fixed title colour and compares prices with preClose instead of settlePrice.
     */
    private boolean isIndexOrFund = false;

    /**
     * Takes no arguments; the instrument comes from stored preferences, not from a bundle.
     */
    public static TrendFragment newInstance() {
        return new TrendFragment();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the caller attaches the returned view. The view is also
        // kept in rootView, which initView searches.
        rootView = inflater.inflate(AppResources.LayoutResources.qlgf_fragment_trend, container, false);
        return rootView;
    }

    @Override
    public void initView() {
        trendLayout = (TrendLayout) rootView.findViewById(AppResources.ViewIdResources.trendView);
        nowPriceText = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_nowPrice);
        changeText = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_zd);
        percentText = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_zf);
        tradeButton = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_trade);
        quickButton = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_quick);
        tradeLayout = (RelativeLayout) rootView.findViewById(AppResources.ViewIdResources.rl_trade);

        name1Text = (TextView)rootView.findViewById(AppResources.ViewIdResources.tv_name1);
        value1Text = (TextView)rootView.findViewById(AppResources.ViewIdResources.tv_value1);
        name2Text = (TextView)rootView.findViewById(AppResources.ViewIdResources.tv_name2);
        value2Text = (TextView)rootView.findViewById(AppResources.ViewIdResources.tv_value2);
        name3Text = (TextView)rootView.findViewById(AppResources.ViewIdResources.tv_name3);
        value3Text = (TextView)rootView.findViewById(AppResources.ViewIdResources.tv_value3);
        name4Text = (TextView)rootView.findViewById(AppResources.ViewIdResources.tv_name4);
        value4Text = (TextView)rootView.findViewById(AppResources.ViewIdResources.tv_value4);
        name5Text = (TextView)rootView.findViewById(AppResources.ViewIdResources.tv_name5);
        value5Text = (TextView)rootView.findViewById(AppResources.ViewIdResources.tv_value5);
        name6Text = (TextView)rootView.findViewById(AppResources.ViewIdResources.tv_name6);
        value6Text = (TextView)rootView.findViewById(AppResources.ViewIdResources.tv_value6);

        statusView = (TextView)rootView.findViewById(AppResources.ViewIdResources.tv_status);
        statusView3 = (TextView)rootView.findViewById(AppResources.ViewIdResources.tv_status3);
        landscapeButton = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_Landscape);

        textMainColor = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main);

        RadioGroup rg_details = (RadioGroup) rootView.findViewById(AppResources.ViewIdResources.rg_details);
        buySellList = (ListView) rootView.findViewById(AppResources.ViewIdResources.lv_bs);
        detailList = (ListView) rootView.findViewById(AppResources.ViewIdResources.lv_detail);

        rightLayout = (LinearLayout) rootView.findViewById(AppResources.ViewIdResources.ll_rigth);

        contentLayout = (FrameLayout) rootView.findViewById(AppResources.ViewIdResources.fl_content);

        toggleButton = (ImageView) rootView.findViewById(AppResources.ViewIdResources.iv_btn);

        // The first button is checked before the listener is attached, so this initial check does
        // not call checkedChangeListener and both lists keep the visibility set in the layout.
        RadioButton  rb = (RadioButton ) rg_details.getChildAt(0);
        rb.setChecked(true);
        rg_details.setOnCheckedChangeListener(checkedChangeListener);
    }

    @Override
    public void initData() {
        // With no stored instrument, isIndexOrFund stays false and the trade bar stays visible.
        OrderStatusInfo info = loadStockInfo();
        if (info != null && (info.orderDirection == 1 || info.orderDirection == 2)) {
            this.isIndexOrFund = true;
        } else {
            this.isIndexOrFund = false;
        }
        if (info != null) {
            // Market codes 1 and 2 hide the trade bar, and nothing in this class shows it again.
            if (info.orderDirection == 2 || info.orderDirection == 1) {
                tradeLayout.setVisibility(View.GONE);
            }
        }

        // Hidden until showOrderBook receives a quote. When the quote's kind is 1 they are never
        // shown.
        rightLayout.setVisibility(View.GONE);
        toggleButton.setVisibility(View.GONE);

        landscapeButton.setOnClickListener(this);
        tradeButton.setOnClickListener(this);
        quickButton.setOnClickListener(this);
        toggleButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast requires QLGFSubMainActivity as host. Data is requested only when its checkId
        // is 2 and this fragment is not hidden.
        QLGFSubMainActivity mainActivity = (QLGFSubMainActivity) getActivity();
        DebugLog.logDebug(logTag, "checkId:" + mainActivity.checkId);
        if (mainActivity.checkId == 2 && !isHidden()){
            requestTrendData();
            requestTransactionDetail();
            requestPriceInfo();
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        // Replies are routed on what, then on arg1. Both what 100 and what 101 accept a StockInfo
        // under arg1 0x0A only when requestType is 0x67, the type requestTrendData sends; any
        // other object or requestType is ignored.
        DebugLog.logInfo(logTag, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 0x0A) {
                    if (msg.obj instanceof StockInfo) {
                        StockInfo stockInfo = (StockInfo) msg.obj;
                        if (stockInfo.requestType == 0x67) {
                            // The quote is stored before showOrderBook and the tick adapter read
                            // it. priceDecimals is updated after showHeadInfo, which takes its
                            // decimals directly from stockInfo.
                            realStock = stockInfo;
                            showHeadInfo(stockInfo);
                            priceDecimals = stockInfo.decimals;
                            trendLayout.setRealStock(stockInfo);
                            showOrderBook(stockInfo);
                            // Every quote reply triggers a new tick request, so the ticks are
                            // refreshed as often as quotes arrive.
                            requestPriceInfo();
                        }
                    }
                } else if (msg.arg1 == 0x0E) {// 成交明细
                    if (msg.obj instanceof StockPriceBlock) {
                        StockPriceBlock stockPriceBlock = (StockPriceBlock) msg.obj;
                        tickList = stockPriceBlock.snapshots;
                        // The field keeps the raw list, and showTickList formats its own copies.
                        showTickList(stockPriceBlock.snapshots);
                    }
                } else if (msg.arg1 == 0x21) {// 走势图
                    if (msg.obj instanceof EntryList) {
                        // This local variable shadows the tickList field, so chart replies leave
                        // the field unchanged.
                        EntryList tickList = (EntryList) msg.obj;
                        updateTrendChart(tickList);
                    }
                }

                break;
            // This path also requests chart data again but leaves priceDecimals alone. Tick prices
            // therefore keep the decimals from the last what-100 reply, or the default 2.
            case 101:
                if (msg.arg1 == 0x0A) {
                    if (msg.obj instanceof StockInfo) {
                        StockInfo stockInfo = (StockInfo) msg.obj;
                        if (stockInfo.requestType == 0x67) {
                            realStock = stockInfo;
                            showHeadInfo(stockInfo);
                            trendLayout.setRealStock(stockInfo);
                            requestTransactionDetail();
                            showOrderBook(stockInfo);
                            requestPriceInfo();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示分笔成交
     */
    private void showTickList(List<QuoteSnapshot> tickList) {
        // A null or empty list returns without touching detailList, so the previous ticks stay on
        // screen.
        if (tickList == null || tickList.size() == 0)
            return;
        // The entries are copied first because the loop below overwrites price and preClosePrice.
        List<QuoteSnapshot> list = new ArrayList<>();
        for (QuoteSnapshot snapshot : tickList) {
            list.add(snapshot.copy());
        }
        // Each entry's price and preClosePrice are treated as differences from the previous entry
        // and replaced by running totals. For example, prices 930, 1 and 2 become 930, 931 and
        // 933. convert then shows the summed price as a time and the summed preClosePrice as a
        // price.
        int time = 0;
        int volume = 0;
        for (QuoteSnapshot snapshot : list) {
            time += snapshot.price;
            volume += snapshot.preClosePrice;
            snapshot.price = time;
            snapshot.preClosePrice = volume;
        }
        // Each tick reply builds a new adapter rather than updating the old one.
        tickAdapter = new MultiItemAdapter<QuoteSnapshot>(context, AppResources.LayoutResources.ql_trend_list_item, list) {

            @Override
            public void convert(AdapterViewHolder helper, QuoteSnapshot item) {
                // The panel height is split evenly over the received rows: 600 px and 20 ticks
                // give (int)(30 - 0.5) - 2 = 27 px. The height is read at bind time. Before layout
                // it is 0, which gives -2, the value of WRAP_CONTENT.
                int height = contentLayout.getHeight(); // 右侧列表view高度
                // 每行显示高度
                int rlHeight = (int) (height * 1.0F / tickList.size() - 0.5) - 2;
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, rlHeight);
                helper.getConvertView().setLayoutParams(lp);
                // suspended selects formatDigitTime instead of formatDuration for the summed price
                // shown in the time column.
                String temp = item.suspended ? DateUtils.formatDigitTime(item.price)
                        : DateUtils.formatDuration(item.price);
                helper.setText2(AppResources.ViewIdResources.tv_item_sub_sell, temp);
                // The summed preClosePrice is the shown price, scaled and rounded with
                // priceDecimals.
                temp = DecimalUtils.formatFloatScaled(item.preClosePrice, priceDecimals, priceDecimals);
                helper.setText2(AppResources.ViewIdResources.tv_item_sub_num, temp);
                helper.setText2(AppResources.ViewIdResources.tv_item_sub_dj, "" + item.turnover);
                // For market codes 1 and 2 the third column has one fixed colour. Otherwise
                // tradeFlag 0 uses the up colour, 1 the down colour, and any other value the theme
                // colour.
                if(isIndexOrFund){
                    helper.setTextColor2(AppResources.ViewIdResources.tv_item_sub_dj, getResources().getColor(AppResources.ColorResources.ql_detail_title_text));
                }else {
                    if (item.tradeFlag == 0) { // 主动买
                        helper.setTextColor2(AppResources.ViewIdResources.tv_item_sub_dj,
                                getResources().getColor(AppResources.ColorResources.ql_price_up));
                    } else if (item.tradeFlag == 1) { // 主动卖
                        helper.setTextColor2(AppResources.ViewIdResources.tv_item_sub_dj,
                                getResources().getColor(AppResources.ColorResources.ql_price_down));
                    } else {
                        helper.setTextColor2(AppResources.ViewIdResources.tv_item_sub_dj, textMainColor);
                    }
                }
                // The reference price is read from realStock at bind time. A price above it uses
                // the up colour, below it the down colour, and equal the theme colour. With
                // reference 1000, a price of 1005 is shown in the up colour.
                int zjweight;
                if (isIndexOrFund){
                    zjweight = realStock.preClose;
                }else {
                    zjweight = realStock.settlePrice;
                }
                int nameColor = item.preClosePrice > zjweight ? getResources()
                        .getColor(AppResources.ColorResources.ql_price_up) : item.preClosePrice < zjweight ? getResources()
                        .getColor(AppResources.ColorResources.ql_price_down) : textMainColor;
                helper.setTextColor2(AppResources.ViewIdResources.tv_item_sub_num, nameColor);
                helper.setTextColor2(AppResources.ViewIdResources.tv_item_sub_sell, textMainColor);
            }
        };
        detailList.setAdapter(tickAdapter);

    }

    /**
     * 显示买卖盘
     */
    private void showOrderBook(StockInfo stockInfo) {
        // With kind 1 the order book is neither filled nor shown.
        if (stockInfo.kind == 1) {
            return;
        }
        if (bottomPanelShown)
            rightLayout.setVisibility(View.VISIBLE);
        // The toggle is shown even while the panel is collapsed, so that it can reopen the panel.
        toggleButton.setVisibility(View.VISIBLE);
        // Reference price for the colours: preClose when marketType is 1 or 2, settlePrice
        // otherwise. Unlike showHeadInfo, this uses the quote's marketType and not the stored
        // market code.
        int zjweight = stockInfo.marketType == 1 || stockInfo.marketType == 2 ? stockInfo.preClose
                : stockInfo.settlePrice;
        // Eleven rows: asks 5 down to 1, a blank separator at index 5, then bids 1 to 5, so the
        // best ask and best bid sit on either side of the separator. All four arrays need at least
        // five levels.
        List<TableRow> rows = new ArrayList<TableRow>();

        rows.add(new TableRow("卖5", QuoteFormatUtils.buildPriceItemWithTheme(context, stockInfo.askPrices[4], zjweight,
                stockInfo.decimals, stockInfo.decimals), // 卖5价格
                AmountFormatter.format(stockInfo.askVolumes[4], stockInfo.contractUnit)));
        rows.add(new TableRow("卖4", QuoteFormatUtils.buildPriceItemWithTheme(context, stockInfo.askPrices[3], zjweight,
                stockInfo.decimals, stockInfo.decimals),
                AmountFormatter.format(stockInfo.askVolumes[3], stockInfo.contractUnit)));
        rows.add(new TableRow("卖3", QuoteFormatUtils.buildPriceItemWithTheme(context, stockInfo.askPrices[2], zjweight,
                stockInfo.decimals, stockInfo.decimals),
                AmountFormatter.format(stockInfo.askVolumes[2], stockInfo.contractUnit)));
        rows.add(new TableRow("卖2", QuoteFormatUtils.buildPriceItemWithTheme(context, stockInfo.askPrices[1], zjweight,
                stockInfo.decimals, stockInfo.decimals),
                AmountFormatter.format(stockInfo.askVolumes[1], stockInfo.contractUnit)));
        rows.add(new TableRow("卖1", QuoteFormatUtils.buildPriceItemWithTheme(context, stockInfo.askPrices[0], zjweight,
                stockInfo.decimals, stockInfo.decimals),
                AmountFormatter.format(stockInfo.askVolumes[0], stockInfo.contractUnit)));
        // convert identifies this separator by its position 5, not by its empty fields.
        rows.add(new TableRow("", null, ""));
        rows.add(new TableRow("买1", QuoteFormatUtils.buildPriceItemWithTheme(context, stockInfo.bidPrices[0], zjweight,
                stockInfo.decimals, stockInfo.decimals),  // 买1价格
                AmountFormatter.format(stockInfo.bidVolumes[0], stockInfo.contractUnit)));
        rows.add(new TableRow("买2", QuoteFormatUtils.buildPriceItemWithTheme(context, stockInfo.bidPrices[1], zjweight,
                stockInfo.decimals, stockInfo.decimals),
                AmountFormatter.format(stockInfo.bidVolumes[1], stockInfo.contractUnit)));
        rows.add(new TableRow("买3", QuoteFormatUtils.buildPriceItemWithTheme(context, stockInfo.bidPrices[2], zjweight,
                stockInfo.decimals, stockInfo.decimals),
                AmountFormatter.format(stockInfo.bidVolumes[2], stockInfo.contractUnit)));
        rows.add(new TableRow("买4", QuoteFormatUtils.buildPriceItemWithTheme(context, stockInfo.bidPrices[3], zjweight,
                stockInfo.decimals, stockInfo.decimals),
                AmountFormatter.format(stockInfo.bidVolumes[3], stockInfo.contractUnit)));
        rows.add(new TableRow("买5", QuoteFormatUtils.buildPriceItemWithTheme(context, stockInfo.bidPrices[4], zjweight,
                stockInfo.decimals, stockInfo.decimals),
                AmountFormatter.format(stockInfo.bidVolumes[4],stockInfo.contractUnit)));

        MultiItemAdapter<TableRow> adapter = new MultiItemAdapter<TableRow>(context, AppResources.LayoutResources.ql_trend_list_item, rows) {
            @Override
            public void convert(AdapterViewHolder helper, TableRow item) {
                // The ten price rows share the height left after the 4 dp divider. With 600 px and
                // an 8 px divider, each row gets (int)(59.2 - 0.5) - 2 = 56 px and the separator
                // gets 56 / 3 = 18 px.
                int height = contentLayout.getHeight(); // 右侧列表view高度
                // 中间分界线高度
                float dividerHeight = DensityUtils.dp2px(TrendFragment.this.context, 4);
                // 每行显示高度(分界线行单独计算,所以需要减1)
                int rlHeight = (int) ((height - dividerHeight) * 1.0F / (rows.size() - 1) - 0.5);
                rlHeight -= 2;

                // The separator row shows only the divider and hides the three text columns.
                if (helper.getPosition() == 5) {// 中间分界线,高度不等于其他行的高度
                    AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, rlHeight / 3);
                    helper.getConvertView().setLayoutParams(layoutParams);
                    helper.setVisible(AppResources.ViewIdResources.divider, true);
                    helper.setVisible(AppResources.ViewIdResources.tv_item_sub_sell, false);
                    helper.setVisible(AppResources.ViewIdResources.tv_item_sub_num, false);
                    helper.setVisible(AppResources.ViewIdResources.tv_item_sub_dj, false);
                } else {
                    AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, rlHeight);
                    helper.getConvertView().setLayoutParams(layoutParams);

                    helper.setText2(AppResources.ViewIdResources.tv_item_sub_sell, item.title);
                    TextView tvValue = (TextView) helper.findView(AppResources.ViewIdResources.tv_item_sub_num);
                    // A null value shows "---" and leaves the text colour unchanged. Otherwise
                    // CellValue.value is used as the text colour.
                    tvValue.setText(item.value == null ? "---" : item.value.displayText);
                    if (item.value != null) {
                        tvValue.setTextColor(item.value.value);
                    }
                    TextView tvUnit = (TextView) helper.findView(AppResources.ViewIdResources.tv_item_sub_dj);
                    // A unit of "0" shows "----" in grey, other non-empty units show in a gold
                    // colour, and an empty unit sets no text.
                    if (item.unit.equals("0")){
                        helper.setText2(AppResources.ViewIdResources.tv_item_sub_dj, "----");
                        tvUnit.setTextColor(Color.GRAY);
                    }else if (!TextUtils.isEmpty(item.unit)){
                        helper.setText2(AppResources.ViewIdResources.tv_item_sub_dj, item.unit);
                        tvUnit.setTextColor(Color.rgb(200, 152, 53));
                    }
                    helper.setTextColor2(AppResources.ViewIdResources.tv_item_sub_sell, textMainColor);
                }
            }
        };

        buySellList.setAdapter(adapter);
    }

    /**
     * 请求行情数据
     */
    private void requestTrendData() {
        // Requests a quote of type 0x67, the only type handleMessage2 accepts. No request is sent
        // when no instrument is stored.
        OrderStatusInfo info = loadStockInfo();
        if (info != null) {
            // The handler is set before each request so that replies from app.mHqNet reach
            // this fragment's handleMessage2.
            app.mHqNet.setHandler(handler);
            QuoteRequests.requestCmd10Type(app.mHqNet, info.orderDirection, info.stockCode, 0x67);
        }
    }

    /**
     * 请求走势图数据
     */
    private void requestTransactionDetail() {
        OrderStatusInfo info = loadStockInfo();
        // Besides a stored instrument, this needs a non-empty code. The stored orderDirection is
        // sent as the market code, with limitValue 0.
        if (info != null && !TextUtils.isEmpty(info.stockCode)) {
            SecurityLimit stock = new SecurityLimit();
            stock.securityCode = info.stockCode;
            stock.marketCode = info.orderDirection;
            stock.limitValue = 0;
            app.mHqNet.setHandler(handler);
            QuoteRequests.requestCmd33(app.mHqNet, stock);
        }
    }

    /**
     * 请求成交明细
     */
    private void requestPriceInfo() {
        OrderStatusInfo info = loadStockInfo();
        if (info != null) {
            app.mHqNet.setHandler(handler);
            DeliveryInfo detailInfo = new DeliveryInfo();
            detailInfo.codeName = info.stockCode;
            detailInfo.marketCode = info.orderDirection;
            // deliveryDays is fixed at 10, and the stored orderDirection is again sent as the
            // market code.
            detailInfo.deliveryDays = 10;
            QuoteRequests.requestCmd14(app.mHqNet, detailInfo);
        }
    }

    /**
     * 显示头信息
     */
    private void showHeadInfo(StockInfo stockInfo) {
        // Returns when the fragment has no activity or no quote is given.
        if (getActivity() == null || stockInfo == null) {
            return;
        }
        OrderStatusInfo stock = loadStockInfo();
        // With no stored instrument the market code defaults to 1, so the stock-style branch below
        // is used.
        byte marketCode = 1;
        if (stock != null) {
            marketCode = stock.orderDirection;
        }
        // Reference price: preClose for codes 1 and 2, and for code 18 when kind is 3; settlePrice
        // otherwise. It sets the colours of the current, high and low prices.
        int zjweight = marketCode == 1
                || marketCode == 2
                || (marketCode == 18 && stockInfo.kind == 3) ? stockInfo.preClose
                : stockInfo.settlePrice;
        CellValue cellPirce = QuoteFormatUtils.buildPriceChangeItem(context, stockInfo.nowPrice, zjweight,
                stockInfo.decimals, stockInfo.decimals);
        nowPriceText.setText(cellPirce.displayText);
        nowPriceText.setTextColor(cellPirce.value);

        // sortOrder -2 adds the down icon and 0 adds the up icon. Other values add no icon and
        // leave any icon set earlier.
        switch (cellPirce.sortOrder) {
            case -2:
                nowPriceText.setCompoundDrawablesWithIntrinsicBounds(AppResources.DrawableIconResources.down,
                        0, 0, 0);
                break;
            case 0:
                nowPriceText.setCompoundDrawablesWithIntrinsicBounds(AppResources.DrawableIconResources.up,
                        0, 0, 0);
                break;
            default:
                break;
        }

        CellValue cellChange = QuoteFormatUtils.buildSignedValueItem(context, stockInfo.change,
                stockInfo.decimals, stockInfo.decimals, true);
        changeText.setText(cellChange.displayText);
        changeText.setTextColor(cellChange.value);

        // The change rate always uses two decimals, whatever stockInfo.decimals is, and a percent
        // sign is appended.
        CellValue cellPercent = QuoteFormatUtils.buildSignedValueItem(context, stockInfo.changeRate, 2, 2, true);
        percentText.setText(String.format("%s%%", cellPercent.displayText));
        percentText.setTextColor(cellPercent.value);

        // Codes other than 1 and 2 keep the labels from the layout. Open interest and volume are
        // divided by contractUnit, and premium and moneyness are coloured by their sign.
        if (marketCode != 1 && marketCode != 2) {
            value1Text.setText(DecimalUtils.formatFloatScaled(stockInfo.impliedVolatility, 2, 2));
            value1Text.setTextColor(textMainColor);

            value2Text.setText(String.valueOf(stockInfo.openInterest / stockInfo.contractUnit));
            value2Text.setTextColor(ContextCompat.getColor(context, AppResources.ColorResources.ql_yellow));

            value3Text.setText(DecimalUtils.formatFloatScaled(stockInfo.averagePrice, stockInfo.decimals, stockInfo.decimals));
            value3Text.setTextColor(textMainColor);

            value4Text.setText(DecimalUtils.formatFloatScaled(stockInfo.premium, 2, 2));
            if (stockInfo.premium > 0) {
                value4Text.setTextColor(ContextCompat.getColor(context, AppResources.ColorResources.ql_price_up));
            } else if (stockInfo.premium < 0) {
                value4Text.setTextColor(ContextCompat.getColor(context, AppResources.ColorResources.ql_price_down));
            } else {
                value4Text.setTextColor(textMainColor);
            }

            value5Text.setText(String.valueOf(stockInfo.volume / stockInfo.contractUnit));
            value5Text.setTextColor(ContextCompat.getColor(context, AppResources.ColorResources.ql_yellow));

            value6Text.setText(String.format("%s%%", DecimalUtils.formatFloatScaled(stockInfo.moneyness, 2, 2)));
            if (stockInfo.moneyness > 0) {
                value6Text.setTextColor(ContextCompat.getColor(context, AppResources.ColorResources.ql_price_up));
            } else if (stockInfo.moneyness < 0) {
                value6Text.setTextColor(ContextCompat.getColor(context, AppResources.ColorResources.ql_price_down));
            } else {
                value6Text.setTextColor(textMainColor);
            }
        } else {
            // Codes 1 and 2 rewrite all six labels for stock-style fields.
            name1Text.setText("总量");
            String temp = AmountFormatter.format(stockInfo.volume, stockInfo.contractUnit);
            value1Text.setText(temp);
            value1Text.setTextColor(ContextCompat.getColor(context, AppResources.ColorResources.ql_yellow));

            name2Text.setText("量比");
            String temp2_1 = DecimalUtils.formatFloatScaled(stockInfo.volumeRatio, 4, 4);
            value2Text.setText(temp2_1);

            name3Text.setText("最高");
            value3Text.setText(DecimalUtils.formatFloatScaled(stockInfo.high, stockInfo.decimals, stockInfo.decimals));
            // value3Text is set again here, so the shown high comes from buildPriceChangeItem and
            // is coloured against the reference price.
            CellValue cellPirce3 = QuoteFormatUtils.buildPriceChangeItem(context, stockInfo.high, zjweight,
                    stockInfo.decimals, stockInfo.decimals);
            value3Text.setText(cellPirce3.displayText);
            value3Text.setTextColor(cellPirce3.value);

            name4Text.setText("金额");
            // Turnover is formatted with a fixed unit of 100 rather than contractUnit.
            String temp4_1 = AmountFormatter.format(stockInfo.turnover, 100);
            value4Text.setText(temp4_1);

            name5Text.setText("换手");
            // 换手率为0时按总量和流通股另行计算
            if (stockInfo.turnoverRate == 0) {
                String temp5 = QuoteFormatUtils.formatRatioPercent(stockInfo.volume, stockInfo.floatShares);
                value5Text.setText(temp5);
            } else {
                value5Text.setText(String.format("%s%%", DecimalUtils.formatFloatScaled(stockInfo.turnoverRate, stockInfo.decimals, stockInfo.decimals)));
            }

            name6Text.setText("最低");
            CellValue cellPrice6 = QuoteFormatUtils.buildPriceChangeItem(context, stockInfo.low, zjweight,
                    stockInfo.decimals, stockInfo.decimals);
            value6Text.setText(cellPrice6.displayText);
            value6Text.setTextColor(cellPrice6.value);
        }
        // Both status lines are derived from the same statusCode.
        statusView.setText(QuoteFormatUtils.getTradeStatusText(stockInfo.statusCode));
        statusView3.setText(QuoteFormatUtils.getPositionLimitText(stockInfo.statusCode));
        DebugLog.logDebug(logTag, "loadHeadTitle: 333333333 status = " + stockInfo.statusCode
                + "结果 = " + QuoteFormatUtils.getTradeStatusText(stockInfo.statusCode));
    }

    /**
     * 更新走势图
     */
    private void updateTrendChart(EntryList chartList) {

        // Chart data is dropped when no instrument is stored, because setTrendData needs its
        // market code.
        OrderStatusInfo info = loadStockInfo();
        if (info != null) {
            trendLayout.setTrendData(chartList, info.orderDirection);
        }
    }

    /**
     * 重新显示时请求数据
     **/
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Unlike onResume and setUserVisibleHint, this path checks neither checkId nor the drawer
        // before requesting.
        super.onHiddenChanged(hidden);
        if (!hidden) { // 不隐藏
            requestTrendData();
            requestTransactionDetail();
            requestPriceInfo();
        }
    }

    /**
     * Switches which list is shown, the order book or the ticks. Other ids change nothing.
     */
    private final RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int resId) {
            if (resId == AppResources.ViewIdResources.rb_buysell) {
                buySellList.setVisibility(View.VISIBLE);
                detailList.setVisibility(View.GONE);
            } else if (resId == AppResources.ViewIdResources.rb_detail) {
                buySellList.setVisibility(View.GONE);
                detailList.setVisibility(View.VISIBLE);
            }
        }
    };

    private OrderStatusInfo loadStockInfo() {
        // The JSON is parsed again on each call, so a newly stored instrument takes effect on the
        // next request. Empty or missing content gives null, and every caller checks for it.
        String content = app.spUtils.getString("hyinfo");
        return TextUtils.isEmpty(content) ? null : new Gson().fromJson(content, OrderStatusInfo.class);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Requests only when there is an activity, its checkId is 2, its drawer is closed and this
        // fragment is not hidden. With no activity the method returns before
        // super.setUserVisibleHint runs.
        if (isVisibleToUser) {
            if (getActivity() == null) {
                return;
            }
            QLGFSubMainActivity mainActivity = (QLGFSubMainActivity) getActivity();
            DebugLog.logDebug(logTag, "checkId:" + mainActivity.checkId);
            if (mainActivity.checkId == 2 && !mainActivity.drawerOpen && !isHidden()) {
                requestTrendData();
                requestTransactionDetail();
                requestPriceInfo();
            }
        } else {
            // 当前界面隐藏
            DebugLog.logError("==============隐藏");
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == AppResources.ViewIdResources.tv_trade) {
            // When not logged in, this opens the login screen with from_which_page 2 and request
            // code 1. Otherwise the trade screen opens directly.
            if (!app.isTradeLogin) {
                Intent intent1 = new Intent(context, LoginForQQActivity.class);
                intent1.putExtra("from_which_page", 2);
                startActivityForResult(intent1, 1);
            } else {
                Intent intent = new Intent(context, TradeQqActivity.class);
                startActivity(intent);
            }
        } else if (id == AppResources.ViewIdResources.tv_Landscape) {
            Intent intent = new Intent(context, LandscapeActivity.class);
            Bundle bundle = new Bundle();
            // Nothing opens when no instrument is stored. Otherwise its market code and code go
            // into a bundle under the extra "bundle".
            OrderStatusInfo info = loadStockInfo();
            if (info != null) {
                bundle.putByte("market", info.orderDirection);
                bundle.putString("zqdm", info.stockCode);
                intent.putExtra("bundle", bundle);
                context.startActivity(intent);
            }
        } else if (id == AppResources.ViewIdResources.iv_btn) {
            // Collapsing hides the panel and swaps the arrow icon. The flag keeps showOrderBook
            // from reopening the panel.
            if (bottomPanelShown) {// 缩小
                bottomPanelShown = false;
                rightLayout.setVisibility(View.GONE);
                toggleButton.setImageResource(AppResources.DrawableIconResources.ql_btn_trend_left);
            } else {// 放大
                bottomPanelShown = true;
                rightLayout.setVisibility(View.VISIBLE);
                toggleButton.setImageResource(AppResources.DrawableIconResources.ql_btn_trend_right);
            }
        } else if (id == AppResources.ViewIdResources.tv_quick) {
            if (!app.isTradeLogin) {
                Intent intent = new Intent(context, LoginForQQActivity.class);
                intent.putExtra("from_which_page", 2);
                startActivityForResult(intent, 1);
            } else {
                // Posts the latest quote, or null if none has arrived yet, with index 4 on the
                // default EventBus for other subscribers.
                IndexedValue iv = new IndexedValue();
                iv.setValue(realStock);
                iv.setIndex(4);
                EventBus.getDefault().post(iv);
            }
        }
    }

    /**
     * Runs on the main thread because handleMessage2 updates views. prepare() is called before the
     * getters are read. Only arg1 0x0A, 0x0E and 0x21 are passed on. They are packed into a
     * Message with the same what, arg1, arg2 and data, so replies from EventBus follow the same
     * path as handler replies.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TradeEvent event) {
        event.prepare();
        int what = event.getWhat();
        int arg1 = event.getArg1();
        int arg2 = event.getArg2();
        switch (arg1) {
            case 0x0A:
            case 0x0E:
            case 0x21:
                Message message = new Message();
                message.arg1 = arg1;
                message.arg2 = arg2;
                message.obj = event.getData();
                message.what = what;
                handleMessage2(message);
                break;
            default:
                break;
        }
    }
}
