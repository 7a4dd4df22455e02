/*
 * Shows one contract's quote header and K-line chart, and opens landscape, login and trade screens
 * from its buttons. The contract key is JSON under "hyinfo", read fresh on each use, and the
 * chart's period settings come from the "k_setingdata" preference. subscribeQuote,
 * requestKLineData and requestTickData send commands 10, 32 and 16 with this fragment's handler.
 * handleMessage2 takes the replies and pushes, and onEvent forwards TradeEvents with arg1 10, 16
 * or 32 to it; from these it keeps stockQuote, klineData and kLineMeta and redraws. onResume,
 * applyPeriod and setUserVisibleHint load only while the host activity allows it, while
 * onHiddenChanged loads on every show.
 */
package com.sellalia.gf.qlgfsub.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.AppResources;
import com.sellalia.activity.LandscapeActivity;
import com.sellalia.activity.LoginForQQActivity;
import com.sellalia.app.IndexedValue;
import com.sellalia.bean.ChartSettings;
import com.sellalia.bean.CellValue;
import com.sellalia.bean.ItemGroup;
import com.sellalia.bean.KLinePoint;
import com.sellalia.bean.MarketSession;
import com.sellalia.bean.OptionContract;
import com.sellalia.bean.OrderStatusInfo;
import com.sellalia.bean.ResultList;
import com.sellalia.bean.StockInfo;
import com.sellalia.event.TradeEvent;
import com.sellalia.fragment.BaseFragment;
import com.sellalia.gf.qlgfsub.QLGFSubMainActivity;
import com.sellalia.protocol.QuoteRequests;
import com.sellalia.qqtrade.activity.TradeQqActivity;
import com.sellalia.utils.AmountFormatter;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.PrefsUtils;
import com.sellalia.utils.QuoteFormatUtils;
import com.sellalia.view.KLineFrameLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles clicks for the trade and quick-trade buttons; the landscape button and the chart's
 * period bar get their own listeners in initData.
 */
public class KLineFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = KLineFragment.class.getSimpleName();

    private TextView nowPrice;
    private TextView changeView;
    private TextView amplitudeView;
    private TextView name1;
    private TextView value1;
    private TextView name2;
    private TextView value2;
    private TextView name3;
    private TextView value3;
    private TextView name4;
    private TextView value4;
    private TextView name5;
    private TextView value5;
    private TextView name6;
    private TextView value6;

    private RelativeLayout tradeLayout;
    private KLineFrameLayout klineView;
    private TextView landscapeButton, tradeButton, quickTradeButton;
    /**
     * Neutral text colour, taken from the skin manager once in initView and reused in
     * updateQuoteView for values with no sign colour.
     */
    private int mainTextColor;

    /**
     * Parsed from the "k_setingdata" preference in initData and again on every onResume.
     */
    private ChartSettings settings;
    /**
     * List from the command 16 reply, passed with every chart update; null until that reply
     * arrives.
     */
    private ResultList kLineMeta;

    /**
     * Code that selects the K-line request shape in requestKLineData; set from settings or mapped
     * from a chart position by periodToType.
     */
    private int periodType;
    /**
     * Raw chart period position, as opposed to periodType; sent to the landscape screen and never
     * used to build a request here.
     */
    private int periodId;
    /**
     * Last indicator chosen on the chart, forwarded to the landscape screen; stays 0 until the
     * chart reports a choice.
     */
    private int targetId = 0;
    /**
     * Last K-line set. It is serialised to JSON for each chart update, and pushes change its items
     * list in place.
     */
    private ItemGroup klineData = new ItemGroup();

    /**
     * Latest quote with requestType 101; the quick-trade button posts it, so it is null until the
     * first such quote.
     */
    private StockInfo stockQuote;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutResources.qlgf_fragment_kline, container, false);
    }

    public static KLineFragment newInstance() {
        return new KLineFragment();
    }

    @Override
    public void initView() {
        nowPrice = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_nowPrice);
        changeView = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_zd);
        amplitudeView = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_zf);

        name1 = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_name1);
        value1 = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_value1);
        name2 = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_name2);
        value2 = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_value2);
        name3 = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_name3);
        value3 = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_value3);
        name4 = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_name4);
        value4 = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_value4);
        name5 = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_name5);
        value5 = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_value5);
        name6 = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_name6);
        value6 = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_value6);

        klineView = (KLineFrameLayout) rootView.findViewById(AppResources.ViewIdResources.klineView);
        landscapeButton = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_Landscape);
        tradeButton = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_trade);
        quickTradeButton = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_quick);
        tradeLayout = (RelativeLayout) rootView.findViewById(AppResources.ViewIdResources.rl_trade);
        // Resolved once here; later updates reuse this value rather than asking the skin manager
        // again.
        mainTextColor = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main);
    }

    @Override
    public void initData() {
        settings = new Gson().fromJson(PrefsUtils.getInstance(context).getString("k_setingdata"), ChartSettings.class);
        // selectedIndex feeds the request code and defaultPeriodIndex the chart position, so both
        // settings must agree for the chart and the data to match.
        periodType = settings.selectedIndex;
        periodId = settings.defaultPeriodIndex;

        landscapeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LandscapeActivity.class);
                Bundle bundle = new Bundle();
                // The key is read at click time, so landscape opens whatever contract is current;
                // with no stored key the click does nothing.
                OrderStatusInfo statusInfo = getStockKey();
                if (statusInfo == null) return;
                bundle.putByte("market", statusInfo.orderDirection);
                bundle.putString("zqdm", statusInfo.stockCode);
                bundle.putInt("periodId",periodId);
                bundle.putInt("targetId",targetId);
                intent.putExtra("bundle", bundle);
                context.startActivity(intent);
            }
        });

        // Asks for the command 16 data that fills kLineMeta, which each chart update passes along.
        requestTickData();

        klineView.setOnPeriodClickListerner(new KLineFrameLayout.PeriodClickListener() {
            @Override
            public void onPeriodSelected(int periodId) {
                // The clicked position is mapped to a request code and also kept raw; for example
                // position 7 gives periodType 12 and periodId 7.
                periodType = periodToType(periodId);
                KLineFragment.this.periodId = periodId;
                OrderStatusInfo statusInfo = getStockKey();
                if (statusInfo != null) requestKLineData(statusInfo);
            }

            @Override
            public void onTargetSelected(int targetId) {
                // Only recorded; nothing is requested until a period change or a reload.
                KLineFragment.this.targetId = targetId;
            }
        });

        tradeButton.setOnClickListener(this);
        quickTradeButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Settings are read again here so that changes made while the fragment was paused apply to
        // the chart and to the next request.
        settings = new Gson().fromJson(PrefsUtils.getInstance(context).getString("k_setingdata"), ChartSettings.class);
        klineView.setPeriodId(settings.defaultPeriodIndex);
        periodType = settings.selectedIndex;
        periodId = settings.defaultPeriodIndex;
        OrderStatusInfo statusInfo = getStockKey();
        // Markets 1 and 2 hide the trade bar; none of the code here makes it visible again.
        if (statusInfo != null && (statusInfo.orderDirection == 2 || statusInfo.orderDirection == 1)) {
            tradeLayout.setVisibility(View.GONE);
        }
        // The cast means this fragment must be hosted by QLGFSubMainActivity, which supplies
        // checkId and drawerOpen.
        QLGFSubMainActivity activity = (QLGFSubMainActivity) getActivity();
        DebugLog.logDebug(TAG, "checkId:" + activity.checkId);
        // Data is loaded only while a contract key is stored, checkId is 3, the drawer is closed
        // and the fragment is not hidden. applyPeriod and setUserVisibleHint use the same guard.
        if (statusInfo != null && activity.checkId == 3 && !activity.drawerOpen && !isHidden()) {
            DebugLog.logInfo(TAG, "期权合约代码：" + statusInfo.stockCode + "市场：" + statusInfo.orderDirection);
            subscribeQuote(statusInfo.stockCode, statusInfo.orderDirection);
            // Of the three guarded load paths, only this one also asks for the command 16 data
            // again.
            requestTickData();
            requestKLineData(statusInfo);
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        DebugLog.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        // what 100 and what 101 both carry arg1 10 (quote), 32 (K-line) or 16 (meta list), but
        // they update state differently.
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 10) {
                    if (msg.obj instanceof StockInfo) {
                        StockInfo stockInfo = (StockInfo) msg.obj;
                        // requestType 101 matches the type passed in subscribeQuote; quotes with
                        // any other type are ignored.
                        if (stockInfo.requestType == 101) {
                            stockQuote = stockInfo;
                            updateQuoteView(stockInfo);
                            klineView.setStockInfo(stockInfo);
                        }
                    }
                } else if (msg.arg1 == 32) {
                    if (msg.obj instanceof ItemGroup) {
                        // klineData is replaced even when count is not 32, but the chart is
                        // redrawn only for a count of 32.
                        klineData = (ItemGroup) msg.obj;
                        if (klineData.count == 32) {
                            klineView.updateStockData(new Gson().toJson(klineData), kLineMeta);
                        }
                    }
                } else if (msg.arg1 == 16) {
                    if (msg.obj instanceof ResultList) {
                        kLineMeta = (ResultList) msg.obj;
                        // When a stored K-line set exists, its items replace the in-memory list
                        // before the meta list is applied.
                        if(PrefsUtils.getInstance(getContext()).contains("k_linedata")){
                            klineData.items = new Gson().fromJson(PrefsUtils.getInstance(getContext()).getString("k_linedata"), ItemGroup.class).items;
                        }
                        // The chart is redrawn even without stored data, using whatever klineData
                        // already holds.
                        klineView.updateStockData(new Gson().toJson(klineData), kLineMeta);
                    }
                }
                break;
            case 101:
                if (msg.arg1 == 10) {
                    if (msg.obj instanceof StockInfo) {
                        StockInfo stockInfo = (StockInfo) msg.obj;
                        if (stockInfo.requestType == 101) {
                            stockQuote = stockInfo;
                            updateQuoteView(stockInfo);
                            klineView.setStockInfo(stockInfo);
                            OrderStatusInfo statusInfo = getStockKey();
                            // A matching quote here also requests the K-line again for the current
                            // period.
                            requestKLineData(statusInfo);
                        }
                    }
                } else if (msg.arg1 == 32) {
                    if (msg.obj instanceof ItemGroup) {
                        ItemGroup itemGroup = (ItemGroup) msg.obj;
                        if (itemGroup.count == 32) {
                            // The stored "k_linedata" copy, not the in-memory klineData, is the
                            // baseline that the pushed bar is merged into.
                            ItemGroup storedData = new Gson().fromJson(PrefsUtils.getInstance(getContext()).getString("k_linedata"), ItemGroup.class);
                            if (storedData == null) break;
                            klineData.items = storedData.items;
                            DebugLog.logInfo(TAG, "推送获取K线的最后一条数据并更新K线数据,size:" + itemGroup.items.size());
                            // A single pushed bar replaces the last stored bar and takes over that
                            // bar's k. For example, stored [a, b, c] with c.k = 5 and pushed [p]
                            // give p.k = 5 and [a, b, p].
                            if (itemGroup != null && itemGroup.items.size() == 1 && klineData != null && klineData.items.size() > 0) {
                                int k = klineData.items.get(klineData.items.size() - 1).k;
                                KLinePoint kLinePoint = itemGroup.items.get(0);
                                kLinePoint.k = k;
                                klineData.items.remove(klineData.items.size() - 1);
                                klineData.items.add(kLinePoint);
                                klineView.updateStockData(new Gson().toJson(klineData), kLineMeta);
                            }
                        }
                    }
                } else if (msg.arg1 == 16) {
                    if (msg.obj instanceof ResultList) {
                        // Under what 101 a new meta list is only stored; the chart picks it up at
                        // the next redraw.
                        kLineMeta = (ResultList) msg.obj;
                    }
                }
                break;
        }
    }

    /**
     * 订阅报价
     */
    private void subscribeQuote(String code, byte market) {
        // The handler is set before each send so the reply comes back to this fragment's
        // handleMessage2.
        app.mHqNet.setHandler(handler);
        QuoteRequests.requestCmd10Type(app.mHqNet, market, code, 101);
    }

    /**
     * 订阅K线
     */
    private void requestKLineData(OrderStatusInfo statusInfo) {
        MarketSession marketSession = new MarketSession();
        marketSession.marketName = statusInfo.stockCode;
        marketSession.marketCode = statusInfo.orderDirection;

        // Codes 2, 3 and 12 send tradingFlag 1 with lengths 600, 2500 and 30000. For example
        // periodType 3 gives flag 1 and length 2500.
        if (periodType == 2 || periodType == 3 || periodType == 12) {
            if (periodType == 12) {
                marketSession.sessionLength = 30000;
            } else if (periodType == 2) {
                marketSession.sessionLength = 600;
            } else {
                marketSession.sessionLength = 2500;
            }
            marketSession.tradingFlag = 1;
        } else {
            // Any other code is sent as the flag itself with length 240; for example periodType 6
            // gives flag 6 and length 240.
            marketSession.tradingFlag = (byte) periodType;
            marketSession.sessionLength = 240;
        }
        app.mHqNet.setHandler(handler);
        QuoteRequests.requestCmd32(app.mHqNet, marketSession);
    }

    private void requestTickData() {
        OrderStatusInfo statusInfo = getStockKey();
        if (statusInfo != null) {
            OptionContract marketSession = new OptionContract();
            marketSession.contractCode = statusInfo.stockCode;
            marketSession.marketCode = statusInfo.orderDirection;
            marketSession.contractType = 1;
            marketSession.statusFlag = 1;
            // This request goes over mHqNet1, a separate connection from the quote and K-line
            // requests, and registers the same handler on it.
            app.mHqNet1.setHandler(handler);
            QuoteRequests.requestCmd16(app.mHqNet1, marketSession);
        }
    }

    /**
     * 更新头部报价数据
     */
    private void updateQuoteView(StockInfo stockInfo) {
        // Skipped when the fragment is detached, because the method uses resources and the
        // context.
        if (getActivity() == null || stockInfo == null) return;
        OrderStatusInfo orderStatusInfo = getStockKey();
        // With no stored key the market falls back to 1, so the markets 1 and 2 layout is used.
        byte market = 1;
        if (orderStatusInfo != null) market = orderStatusInfo.orderDirection;
        int price;

        if (market == 1 || market == 2 || (market == 18 && stockInfo.stockType == 3)) {
            price = stockInfo.nowPrice;
        } else {
            price = stockInfo.nowPrice;
        }
        // The price is compared with preClose; the result gives the text, its colour, and the
        // sortOrder that picks the arrow.
        CellValue nowPriceValue = QuoteFormatUtils.buildPriceChangeItem(context, price, stockInfo.preClose, stockInfo.decimals, stockInfo.decimals);
        nowPrice.setText(nowPriceValue.displayText);
        nowPrice.setTextColor(nowPriceValue.value);
        // -2 shows the down icon and 0 the up icon; any other sortOrder leaves the drawable as it
        // was.
        switch (nowPriceValue.sortOrder) {
            case -2:
                nowPrice.setCompoundDrawablesWithIntrinsicBounds(AppResources.DrawableIconResources.down, 0, 0, 0);
                break;
            case 0:
                nowPrice.setCompoundDrawablesWithIntrinsicBounds(AppResources.DrawableIconResources.up, 0, 0, 0);
                break;
        }

        CellValue zdValue = QuoteFormatUtils.buildSignedValueItem(context, stockInfo.change, stockInfo.decimals, stockInfo.decimals, true);
        changeView.setText(zdValue.displayText);
        changeView.setTextColor(zdValue.value);
        // The percentage always uses 2 decimals, whatever the quote's decimals; the "%" sign is
        // added here.
        CellValue zfValue = QuoteFormatUtils.buildSignedValueItem(context, stockInfo.changePercent, 2, 2, true);
        amplitudeView.setText(zfValue.displayText + "%");
        amplitudeView.setTextColor(zfValue.value);

        if (market == 1 || market == 2) {
            name1.setText("总量");
            // Volume is formatted against contractUnit, while amount in the same row set uses a
            // fixed 100.
            String total = AmountFormatter.format(stockInfo.volume, stockInfo.contractUnit);
            value1.setText(total);
            value1.setTextColor(getResources().getColor(AppResources.ColorResources.ql_yellow));

            name2.setText("量比");
            value2.setText(DecimalUtils.formatFloatScaled((float) stockInfo.volumeRatio, 4, 4));

            name3.setText("最高");
            value3.setText(DecimalUtils.formatFloatScaled((float) stockInfo.high, (int) stockInfo.decimals, (int) stockInfo.decimals));
            // This second setText replaces the plain high price, so value3 ends up with the text
            // coloured against the current price.
            CellValue highValue = QuoteFormatUtils.buildPriceChangeItem(context, stockInfo.high, price, stockInfo.decimals, stockInfo.decimals);
            value3.setText(highValue.displayText);
            value3.setTextColor(highValue.value);

            name4.setText("金额");
            String amount = AmountFormatter.format(stockInfo.amount, 100);
            value4.setText(amount);
            name5.setText("换手");
            // A turnoverRate of 0 falls back to the ratio of volume to floatShares; otherwise the
            // given rate is shown with the quote's decimals.
            if(stockInfo.turnoverRate ==0){
                value5.setText(QuoteFormatUtils.formatRatioPercent(stockInfo.volume, stockInfo.floatShares));
            }else{
                value5.setText(DecimalUtils.formatFloatScaled((float) stockInfo.turnoverRate, (int) stockInfo.decimals, (int) stockInfo.decimals)+"%");
            }

            name6.setText("最低");
            // The low price is also coloured against the current price, not against preClose.
            CellValue lowValue = QuoteFormatUtils.buildPriceChangeItem(context, stockInfo.low, price, stockInfo.decimals, stockInfo.decimals);
            value6.setText(lowValue.displayText);
            value6.setTextColor(lowValue.value);

        } else if (market == 18 && stockInfo.stockType == 3) {
            name1.setText("金额");
            String amount = AmountFormatter.format(stockInfo.amount, 100);
            value1.setText(amount);
            name2.setText("持仓");
            // Open interest is shown in contract units.
            value2.setText(String.valueOf(stockInfo.openInterest / stockInfo.contractUnit));
            value2.setTextColor(getResources().getColor(AppResources.ColorResources.ql_yellow));

            name3.setText("最高");
            value3.setText(DecimalUtils.formatFloatScaled((float) stockInfo.high, (int) stockInfo.decimals, (int) stockInfo.decimals));
            name4.setText("仓差");
            // Change in open interest from the previous value, shown as a raw number in the
            // neutral colour.
            value4.setText(String.valueOf(stockInfo.openInterest - stockInfo.preOpenInterest));
            value4.setTextColor(cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main));

            name5.setText("总量");
            String total = AmountFormatter.format(stockInfo.volume, stockInfo.contractUnit);
            value5.setText(total);
            value5.setTextColor(getResources().getColor(AppResources.ColorResources.ql_yellow));

            name6.setText("最低");
            CellValue lowValue = QuoteFormatUtils.buildPriceChangeItem(context, stockInfo.low, price, stockInfo.decimals, stockInfo.decimals);
            value6.setText(lowValue.displayText);
            // Unlike the other layout, the low price here keeps the neutral colour and does not
            // use lowValue's colour.
            value6.setTextColor(cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main));
        } else {
            // labels for this market come from the layout; only the values are filled in
            value1.setText(DecimalUtils.formatFloatScaled((float) stockInfo.impliedVolatility, 2, 2));
            value1.setTextColor(mainTextColor);
            // Open interest and volume (value5) are both divided by contractUnit before display.
            value2.setText(String.valueOf(stockInfo.openInterest / stockInfo.contractUnit));
            value2.setTextColor(getResources().getColor(AppResources.ColorResources.ql_yellow));
            value3.setText(DecimalUtils.formatFloatScaled((float) stockInfo.detailPrice, (int) stockInfo.decimals, (int) stockInfo.decimals));
            value3.setTextColor(mainTextColor);
            value4.setText(DecimalUtils.formatFloatScaled((float) stockInfo.premium, 2, 2));
            // The premium and the moneyness in value6 are coloured by sign: up colour above zero,
            // down colour below, neutral at exactly zero.
            if (stockInfo.premium > 0) {
                value4.setTextColor(getResources().getColor(AppResources.ColorResources.ql_price_up));
            } else if (stockInfo.premium < 0) {
                value4.setTextColor(getResources().getColor(AppResources.ColorResources.ql_price_down));
            } else {
                value4.setTextColor(mainTextColor);
            }
            value5.setText(String.valueOf(stockInfo.volume / stockInfo.contractUnit));
            value5.setTextColor(getResources().getColor(AppResources.ColorResources.ql_yellow));
            value6.setText(DecimalUtils.formatFloatScaled((float) stockInfo.moneyness, 2, 2) + "%");
            if (stockInfo.moneyness > 0) {
                value6.setTextColor(getResources().getColor(AppResources.ColorResources.ql_price_up));
            } else if (stockInfo.moneyness < 0) {
                value6.setTextColor(getResources().getColor(AppResources.ColorResources.ql_price_down));
            } else {
                value6.setTextColor(mainTextColor);
            }
        }
    }

    //  隐藏/显示
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On every show this subscribes and requests the K-line, without the activity guard that
        // onResume uses.
        if (!hidden) {
            OrderStatusInfo statusInfo = getStockKey();
            if (statusInfo == null) return;
            subscribeQuote(statusInfo.stockCode, statusInfo.orderDirection);
            requestKLineData(statusInfo);
        }
    }

    /**
     * Returns null when "hyinfo" is empty. Callers check for this before reading fields, except
     * the what 101 quote branch of handleMessage2, which reads the result directly.
     */
    public OrderStatusInfo getStockKey() {
        String stockKey = app.spUtils.getString("hyinfo");
        // An empty or missing "hyinfo" returns null, which callers use to skip loading.
        if (TextUtils.isEmpty(stockKey)) return null;
        return new Gson().fromJson(stockKey, OrderStatusInfo.class);
    }

    /**
     * 确定周期类型并请求数据
     */
    public void applyPeriod(int periodType, int periodId) {
        // The fields are updated even when the guard below stops the load, so the next guarded
        // load uses this period.
        this.periodType = periodType;
        this.periodId = periodId;
        OrderStatusInfo statusInfo = getStockKey();
        QLGFSubMainActivity activity = (QLGFSubMainActivity) getActivity();
        DebugLog.logDebug(TAG, "checkId:" + activity.checkId);
        if (statusInfo != null && activity.checkId == 3 && !activity.drawerOpen && !isHidden()) {
            DebugLog.logInfo(TAG, "期权合约代码：" + statusInfo.stockCode + "市场：" + statusInfo.orderDirection);
            subscribeQuote(statusInfo.stockCode, statusInfo.orderDirection);
            requestKLineData(statusInfo);
        }
    }

    /**
     * K线周期点击位置映射为周期类型
     */
    private int periodToType(int periodAt) {
        // Positions not listed, including 4, fall back to code 1; periodType 1 then goes out in
        // requestKLineData as flag 1 with length 240.
        int periodType = 1;
        switch (periodAt) {
            case 0:
                periodType = 4;
                break;
            case 1:
                periodType = 6;
                break;
            case 2:
                periodType = 7;
                break;
            case 3:
                periodType = 5;
                break;
            case 5:
                periodType = 2;
                break;
            case 6:
                periodType = 3;
                break;
            case 7:
                periodType = 12;
                break;
        }
        return periodType;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {    //为true的时候加载数据
            // This hint can come before the fragment is attached; with no activity nothing loads
            // and super is not called.
            if (getActivity() == null) return;
            QLGFSubMainActivity activity = (QLGFSubMainActivity) getActivity();
            DebugLog.logDebug(TAG, "checkId:" + activity.checkId);
            OrderStatusInfo statusInfo = getStockKey();
            if (statusInfo != null && activity.checkId == 3 && !activity.drawerOpen && !isHidden()) {
                DebugLog.logInfo(TAG, "期权合约代码：" + statusInfo.stockCode + "市场：" + statusInfo.orderDirection);
                subscribeQuote(statusInfo.stockCode, statusInfo.orderDirection);
                requestKLineData(statusInfo);
            }
        }
        // Super is called after loading, so the load decision runs while the previous hint is
        // still in effect.
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == AppResources.ViewIdResources.tv_trade) {
            // Both buttons share the same login path: request code 1 with from_which_page 2.
            if (!app.isTradeLogin) {
                //未登录
                Intent intent = new Intent(context, LoginForQQActivity.class);
                intent.putExtra("from_which_page", 2);
                startActivityForResult(intent, 1);
            } else {
                //已登录，直接进入交易页面
                startActivity(new Intent(context, TradeQqActivity.class));
            }
        } else if (id == AppResources.ViewIdResources.tv_quick) {
            if (!app.isTradeLogin) {
                //未登录
                Intent intent = new Intent(context, LoginForQQActivity.class);
                intent.putExtra("from_which_page", 2);
                startActivityForResult(intent, 1);
            } else {
                //已登录，直接进入快速交易页面
                IndexedValue indexedValue = new IndexedValue();
                // Posts the latest quote with index 4; if no quote with type 101 has arrived yet,
                // the posted value is null.
                indexedValue.setValue(stockQuote);
                indexedValue.setIndex(4);
                EventBus.getDefault().post(indexedValue);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TradeEvent event) {
        event.getType();

        int what = event.getWhat();
        int arg1 = event.getArg1();
        int arg2 = event.getArg2();

        // Only quote, meta and K-line events are rebuilt into a Message and sent through
        // handleMessage2; events with any other arg1 are ignored.
        if (arg1 == 10 || arg1 == 16 || arg1 == 32) {
            Message message = new Message();
            message.arg1 = arg1;
            message.arg2 = arg2;
            message.obj = event.getData();
            message.what = what;
            handleMessage2(message);
        }
    }

}
