/*
 * Shows a price header and a K-line chart for the contract stored as JSON under "hyinfo". It sends
 * quote (requestCmd10), K-line (requestCmd32) and chart-parameter (requestCmd16) requests, and
 * handleMessage2 renders the replies. Quote and series requests go out on resume, on becoming
 * visible or unhidden, and when a chart period tab is clicked; parameter requests go out only from
 * initData and onResume. Replies with what 100 draw a full series, while replies with what 101
 * replace only the last bar of the cached series. periodType and periodId start from stored chart
 * settings, are changed by tab clicks, and are reset from settings on every resume.
 */
package com.sellalia.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.AppResources;
import com.sellalia.activity.LandscapeActivity;
import com.sellalia.activity.SubMainActivity;
import com.sellalia.bean.CellValue;
import com.sellalia.bean.ChartSettings;
import com.sellalia.bean.ItemGroup;
import com.sellalia.bean.KLinePoint;
import com.sellalia.bean.MarketSession;
import com.sellalia.bean.OptionContract;
import com.sellalia.bean.OrderStatusInfo;
import com.sellalia.bean.ResultList;
import com.sellalia.bean.StockInfo;
import com.sellalia.protocol.QuoteRequests;
import com.sellalia.utils.AmountFormatter;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.PrefsUtils;
import com.sellalia.utils.QuoteFormatUtils;
import com.sellalia.view.KLineFrameLayout;

/**
 * K线
 */
public class KLineFragment extends BaseFragment {

    private static final String TAG = KLineFragment.class.getSimpleName();

    private TextView nowPriceView, changeView, rangeView;
    private TextView name1View,name2View,name3View,name4View,name5View,name6View;
    private TextView value1View,value2View,value3View,value4View,value5View,value6View;

    private KLineFrameLayout kLineView;

    private TextView landscapeButton;
    /**
     * Starts as an empty group so a parameter reply (arg1 16) can serialize and draw it before any
     * series has arrived.
     */
    private ItemGroup kLineData = new ItemGroup();
    private ChartSettings settings;
    /**
     * Period value sent in the K-line request. Tab clicks set it through mapPeriodId, while
     * initData and onResume copy settings.selectedIndex into it directly.
     */
    private int periodType;
    /**
     * Chart tab position. It is sent to the landscape screen and reset to
     * settings.defaultPeriodIndex on each resume.
     */
    private int periodId;
    private int textMainColor;
    /**
     * Indicator position reported by the chart; it is only read when building the landscape
     * bundle.
     */
    private int targetId=0;

    //K线参数
    private  ResultList klineParams;

    /**
     * No arguments are attached; the contract is read from preferences each time a request is
     * built.
     */
    public static KLineFragment newInstance(){
        KLineFragment fragment = new KLineFragment();
        return  fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutResources.ql_fragment_kline, container, false);
    }

    @Override
    public void initView() {
        nowPriceView = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_nowPrice);
        changeView = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_zd);
        rangeView = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_zf);
        name1View = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_name1);
        value1View = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_value1);
        name2View = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_name2);
        value2View = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_value2);
        name3View = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_name3);
        value3View = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_value3);
        name4View = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_name4);
        value4View = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_value4);
        name5View = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_name5);
        value5View = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_value5);
        name6View = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_name6);
        value6View = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_value6);
        kLineView = (KLineFrameLayout) rootView.findViewById(AppResources.ViewIdResources.klineView);
        landscapeButton=(TextView) rootView.findViewById(AppResources.ViewIdResources.tv_Landscape);
        // Read from the skin manager once here and reused by updateStockInfo for neutral values.
        textMainColor = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main);
    }

    @Override
    public void initData() {

        // Relies on "k_setingdata" holding ChartSettings JSON, because its fields are read right
        // after parsing.
        settings = new Gson().fromJson(PrefsUtils.getInstance(context).getString("k_setingdata"), ChartSettings.class);
        periodType=settings.selectedIndex;
        periodId=settings.defaultPeriodIndex;

        // The contract is read at click time, so the landscape screen opens on whichever contract
        // is stored then. Market, code, periodId and targetId travel in a nested Bundle under the
        // key "bundle".
        landscapeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //全屏
                Intent intent=new Intent(context, LandscapeActivity.class);
                Bundle bundle=new Bundle();
                OrderStatusInfo orderStatusInfo = getCurrentStock();
                bundle.putByte("market", orderStatusInfo.orderDirection); //市场代码
                bundle.putString("zqdm", orderStatusInfo.stockCode); //证券代码
                bundle.putInt("periodId",periodId);
                bundle.putInt("targetId",targetId);
                intent.putExtra("bundle",bundle);
                context.startActivity(intent);
            }
        });

        // Sent once during setup; the reply stores klineParams, which every later chart update
        // passes along.
        requestBaseInfo();

        // A tab click re-requests the series right away, without the visibility checks used
        // elsewhere. For example, position 6 maps to periodType 3, so the request carries
        // tradingFlag 1 and sessionLength 2500.
        kLineView.setOnPeriodClickListerner(new KLineFrameLayout.PeriodClickListener() {
            @Override
            public void onPeriodSelected(int position) {
               periodType=mapPeriodId(position);
               periodId=position;
               OrderStatusInfo orderStatusInfo = getCurrentStock();
               requestKLineData(orderStatusInfo);
            }

            @Override
            public void onTargetSelected(int position) {
                targetId=position;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Stored settings override any earlier tab click on each resume: both period fields are
        // reset, and the chart tab is moved to match.
        settings = new Gson().fromJson(PrefsUtils.getInstance(context).getString("k_setingdata"), ChartSettings.class);
        kLineView.setPeriodId(settings.defaultPeriodIndex);
        periodType=settings.selectedIndex;
        periodId=settings.defaultPeriodIndex;
        OrderStatusInfo orderStatusInfo = getCurrentStock();
        // Assumes the host activity is a SubMainActivity.
        SubMainActivity parent= (SubMainActivity) getActivity();
        DebugLog.logDebug(TAG, "checkId:" + parent.checkedId);
        // Requests go out only when the host's checkedId is 3, its drawer is closed, this
        // fragment is not hidden and a contract is stored. Otherwise only the settings are refreshed.
        if (parent.checkedId == 3 && !parent.drawerOpen && !isHidden() && orderStatusInfo != null) {
            DebugLog.logInfo(TAG, "期权合约代码：" + orderStatusInfo.stockCode + "市场：" + orderStatusInfo.orderDirection);
            //请求数据
            requestStockInfo(orderStatusInfo.stockCode, orderStatusInfo.orderDirection);
            //请求合约数据
            requestBaseInfo();
            //请求K线数据
            requestKLineData(orderStatusInfo);
        }
    }

    /**
     * Sorts replies by what (100 or 101) and arg1, where 10, 32 and 16 match the requestCmd10,
     * requestCmd32 and requestCmd16 calls below. Each branch checks the payload type before
     * casting, so a payload of another type is ignored.
     */
    @Override
    public void handleMessage2(Message msg) {
        DebugLog.logInfo(TAG, "what:" + msg.what+" arg1:"+msg.arg1);
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 10) {//行情
                    if (msg.obj instanceof StockInfo) {
                        StockInfo stockInfo = (StockInfo) msg.obj;
                        // Under either what value, a quote refreshes both the header texts and the
                        // chart.
                        updateStockInfo(stockInfo);
                        kLineView.setStockInfo(stockInfo);
                    }
                } else if (msg.arg1 == 32) {//K线请求
                    if (msg.obj instanceof ItemGroup) {
                        kLineData = (ItemGroup) msg.obj;
                        // A group whose count field equals 32 is still kept in kLineData but is
                        // not drawn.
                        if(kLineData.count!=32){
                            // The chart takes the series as a JSON string, so the group is
                            // serialized back with Gson.
                            String ss = new Gson().toJson(kLineData);
                            kLineView.updateStockData(ss,klineParams);
                        }
                    }
                }
                else if (msg.arg1 == 16) { //K线参数
                    if (msg.obj instanceof ResultList) {
                        ResultList kl = (ResultList) msg.obj;
                        klineParams=kl;
                        // If a series is cached under "k_linedata", its items replace the current
                        // ones before drawing. Otherwise the current series, possibly still empty,
                        // is redrawn with the new parameters.
                        if (PrefsUtils.getInstance(getContext()).contains("k_linedata")) {
                            kLineData.items=new Gson().fromJson(PrefsUtils.getInstance(getContext()).getString("k_linedata"), ItemGroup.class).items;
                        }
                        String ss = new Gson().toJson(kLineData);
                        kLineView.updateStockData(ss,klineParams);
                    }
                }
                break;
            case 101:
                if (msg.arg1 == 10) {//行情
                    if (msg.obj instanceof StockInfo) {
                        StockInfo stockInfo = (StockInfo) msg.obj;
                        updateStockInfo(stockInfo);
                        kLineView.setStockInfo(stockInfo);
                    }
                } else if (msg.arg1 == 32) {//K线请求
                    if (msg.obj instanceof ItemGroup) {
                        ItemGroup result = (ItemGroup) msg.obj;
                        // The base series always comes from the "k_linedata" preference, not from
                        // kLineData. When nothing is cached, the message is dropped.
                        ItemGroup cached = new Gson().fromJson(PrefsUtils.getInstance(getContext()).getString("k_linedata"), ItemGroup.class);
                        if (cached == null) {
                            break;
                        }
                        kLineData.items=cached.items;
                        DebugLog.logInfo(TAG, "推送获取K线的最后一条数据并更新K线数据,size:" + result.items.size());
                        // Only a one-point update is merged. The point takes over the serialNo of
                        // the last cached point and replaces it, so the length stays the same.
                        // Example: 240 cached points with last serialNo 239 leave 240 points, the
                        // new last one numbered 239.
                        if (result != null && result.items.size() == 1) {
                            if(kLineData!=null && kLineData.items.size()>0){
                                int i = kLineData.items.get(kLineData.items.size()-1).serialNo;
                                KLinePoint linePoint = result.items.get(0);
                                linePoint.serialNo=i;
                                kLineData.items.remove(kLineData.items.size()-1);
                                kLineData.items.add(linePoint);
                                String ss = new Gson().toJson(kLineData);
                                kLineView.updateStockData(ss,klineParams);
                            }

                        }
                    }
                } else if (msg.arg1 == 16) { //K线参数
                    // Under 101 the parameters are only stored; they are used on the next chart
                    // update.
                    if (msg.obj instanceof ResultList) {
                        ResultList kl = (ResultList) msg.obj;
                        klineParams=kl;
                    }
                }
                break;
        }
    }

    /**
     * 请求价格数据
     *
     * @param stockCode
     */
    private void requestStockInfo(String stockCode, byte direction) {
        // Registers this fragment's handler on app.mHqNet before each send.
        app.mHqNet.setHandler(handler);
        QuoteRequests.requestCmd10(app.mHqNet, direction, stockCode);//加载行情
    }

    /**
     * 请求K线数据
     *
     * @param orderStatusInfo
     */
    private void requestKLineData(OrderStatusInfo orderStatusInfo) {
        // Builds the request from the stored contract: stockCode goes into marketName and
        // orderDirection into marketCode.
        MarketSession marketSession = new MarketSession();
        marketSession.marketName = orderStatusInfo.stockCode;
        marketSession.marketCode = orderStatusInfo.orderDirection;
        // Periods 2, 3 and 12 are sent with tradingFlag 1 and a longer sessionLength: 2 gives 600,
        // 3 gives 2500 and 12 gives 30000. Any other periodType is cast to a byte as the
        // tradingFlag with sessionLength 240; for example, 4 gives tradingFlag 4 and length 240.
        if (periodType == 2
                || periodType == 3
                ||periodType == 12) {
            if (periodType == 12) {
                marketSession.sessionLength = 240 * 125;
            } else if (periodType == 2) {
                marketSession.sessionLength = 2 * 300;
            } else if (periodType == 3) {
                marketSession.sessionLength = 5 * 500;
            }
            marketSession.tradingFlag = 1;
        } else {
            marketSession.tradingFlag = (byte) periodType;
            marketSession.sessionLength = 240;
        }

        app.mHqNet.setHandler(handler);
        QuoteRequests.requestCmd32(app.mHqNet, marketSession);//加载K线
    }
    /**
     * 请求合约信息
     */
    private void requestBaseInfo() {
        // Sends nothing when no contract is stored. Unlike the quote and K-line requests it uses
        // app.mHqNet1, with contractType and statusFlag fixed at 1.
        OrderStatusInfo orderStatusInfo = getCurrentStock();
        if (orderStatusInfo != null) {
            OptionContract optionCode = new OptionContract();
            optionCode.contractCode = orderStatusInfo.stockCode;
            optionCode.marketCode = orderStatusInfo.orderDirection;
            optionCode.contractType = 1;
            optionCode.statusFlag = 1;
            app.mHqNet1.setHandler(handler);
            QuoteRequests.requestCmd16(app.mHqNet1, optionCode);
        }
    }

    private void updateStockInfo(StockInfo info) {
        // Skipped when detached or given null. The layout branch follows the stored contract's
        // orderDirection, which defaults to 1 when no contract is stored.
        if (getActivity() == null || info == null) {
            return;
        }
        byte hyType;
        OrderStatusInfo orderStatusInfo = getCurrentStock();
        if (null != orderStatusInfo) {
            hyType = orderStatusInfo.orderDirection;
        } else {
            hyType = 1;
        }
        int basePrice;
        // basePrice is the reference the price items are built against. It is preClose for types 1
        // and 2 and for type 18 with productType 3, and preSettle otherwise; for example, type 18
        // with productType 2 uses preSettle.
        if (hyType == 1 || hyType == 2
                || (hyType == 18 && info.productType == 3)) {
            basePrice = info.preClose;
        } else {
            basePrice = info.preSettle;
        }

        //现价
        CellValue nowPriceItem = QuoteFormatUtils.buildPriceChangeItem(context, info.nowPrice, basePrice, info.decimals, info.decimals);
        nowPriceView.setText(nowPriceItem.displayText);
        nowPriceView.setTextColor(nowPriceItem.value);
        // sortOrder -2 sets the down icon and 0 sets the up icon; any other value leaves the
        // previous drawable in place.
        switch (nowPriceItem.sortOrder) {
            case -2:
                nowPriceView.setCompoundDrawablesWithIntrinsicBounds(AppResources.DrawableIconResources.down, 0, 0, 0);
                break;
            case 0:
                nowPriceView.setCompoundDrawablesWithIntrinsicBounds(AppResources.DrawableIconResources.up, 0, 0, 0);
                break;
        }
        //涨跌
        CellValue changeItem = QuoteFormatUtils.buildSignedValueItem(context, info.change, info.decimals, info.decimals, true);
        changeView.setText(changeItem.displayText);
        changeView.setTextColor(changeItem.value);
        //涨幅
        CellValue rangeItem = QuoteFormatUtils.buildSignedValueItem(context, info.changeRate, 2, 2, true);
        rangeView.setText(rangeItem.displayText + "%");
        rangeView.setTextColor(rangeItem.value);
        // Types 1 and 2 rewrite all six name labels as well as the values.
        if (hyType == 1 || hyType == 2) {
            name1View.setText("总量");
            String formatStr = AmountFormatter.format(info.volume,info.contractUnit.shortValue());
            value1View.setText(formatStr);
            value1View.setTextColor(getResources().getColor(AppResources.ColorResources.ql_yellow));

            name2View.setText("量比");
            value2View.setText(DecimalUtils.formatFloatScaled((float) info.volumeRatio, 4, 4));

            name3View.setText("最高");
            value3View.setText(DecimalUtils.formatFloatScaled((float) info.high, (int) info.decimals, (int) info.decimals));
            CellValue highItem = QuoteFormatUtils.buildPriceChangeItem(context, info.high, basePrice, info.decimals, info.decimals);
            value3View.setText(highItem.displayText);
            value3View.setTextColor(highItem.value);

            name4View.setText("金额");
            String strAll1 = AmountFormatter.format(info.amount,100);
            value4View.setText(strAll1);

            name5View.setText("换手");
            // A zero turnoverRate falls back to a ratio computed from volume and floatShares.
            if (info.turnoverRate == 0) {
                value5View.setText(QuoteFormatUtils.formatRatioPercent(info.volume,info.floatShares));
            } else {
                value5View.setText(DecimalUtils.formatFloatScaled((float) info.turnoverRate, (int) info.decimals, (int) info.decimals) + "%");
            }

            name6View.setText("最低");
            CellValue lowItem = QuoteFormatUtils.buildPriceChangeItem(context, info.low, basePrice, info.decimals, info.decimals);
            value6View.setText(lowItem.displayText);
            value6View.setTextColor(lowItem.value);

        } else if (hyType == 18 && info.productType == 3) { // 商品期货
            name1View.setText("金额");
            String formatStr = AmountFormatter.format(info.amount,100);
            value1View.setText(formatStr);

            name2View.setText("持仓");
            value2View.setText(String.valueOf(info.openInterest / info.contractUnit.shortValue()));
            value2View.setTextColor(getResources().getColor(AppResources.ColorResources.ql_yellow));

            name3View.setText("最高");
            value3View.setText(DecimalUtils.formatFloatScaled((float) info.high, (int) info.decimals, (int) info.decimals));

            name4View.setText("仓差");
            // Open-interest difference against preOpenInterest, shown as a plain number.
            value4View.setText(String.valueOf(info.openInterest - info.preOpenInterest));
            value4View.setTextColor(cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main));

            name5View.setText("总量");
            String strAll1 = AmountFormatter.format(info.volume,info.contractUnit.shortValue());
            value5View.setText(strAll1);
            value5View.setTextColor(getResources().getColor(AppResources.ColorResources.ql_yellow));

            name6View.setText("最低");
            CellValue lowItem = QuoteFormatUtils.buildPriceChangeItem(context, info.low, basePrice, info.decimals, info.decimals);
            value6View.setText(lowItem.displayText);
            value6View.setTextColor(cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main));

        } else {
            // This branch sets only values and colours; the name labels keep whatever text they
            // already have, from the layout or from an earlier branch.
            value1View.setText(DecimalUtils.formatFloatScaled((float) info.impliedVolatility, 2, 2));
            value1View.setTextColor(textMainColor);

            // 持仓
            value2View.setText(String.valueOf(info.openInterest / info.contractUnit.shortValue()));
            value2View.setTextColor(getResources().getColor(AppResources.ColorResources.ql_yellow));

            value3View.setText(DecimalUtils.formatFloatScaled((float) info.intrinsicValue, (int) info.decimals, (int) info.decimals));
            value3View.setTextColor(textMainColor);

            value4View.setText(DecimalUtils.formatFloatScaled((float) info.realLeverage, 2, 2));
            // Leverage and, below, premium rate are coloured by sign: positive uses the up colour,
            // negative the down colour and zero textMainColor.
            if (info.realLeverage > 0) {
                value4View.setTextColor(getResources().getColor(AppResources.ColorResources.ql_price_up));
            } else if (info.realLeverage < 0) {
                value4View.setTextColor(getResources().getColor(AppResources.ColorResources.ql_price_down));
            } else {
                value4View.setTextColor(textMainColor);
            }

            // 总量
            value5View.setText(String.valueOf(info.volume / info.contractUnit.shortValue()));
            value5View.setTextColor(getResources().getColor(AppResources.ColorResources.ql_yellow));

            value6View.setText(DecimalUtils.formatFloatScaled((float) info.premiumRate, 2, 2) + "%");
            if (info.premiumRate > 0) {
                value6View.setTextColor(getResources().getColor(AppResources.ColorResources.ql_price_up));
            } else if (info.premiumRate < 0) {
                value6View.setTextColor(getResources().getColor(AppResources.ColorResources.ql_price_down));
            } else {
                value6View.setTextColor(textMainColor);
            }
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            OrderStatusInfo orderStatusInfo = getCurrentStock();
            if (orderStatusInfo != null) {
                requestStockInfo(orderStatusInfo.stockCode,orderStatusInfo.orderDirection);
                requestKLineData(orderStatusInfo);
            }
        }
    }

    /**
     * Parses the "hyinfo" string from app.spUtils on each call and returns a new object. It
     * returns null when the string is missing or empty, and every caller here then skips its
     * requests.
     */
    public OrderStatusInfo getCurrentStock() {
        String lastHyInfo = app.spUtils.getString("hyinfo");
        return TextUtils.isEmpty(lastHyInfo) ? null : new Gson().fromJson(lastHyInfo, OrderStatusInfo.class);
    }

    /**
     * Maps a chart tab position to a request period: 0→4, 1→6, 2→7, 3→5, 5→2, 6→3, 7→12. Position
     * 4 and any other value map to 1.
     */
    private int mapPeriodId(int id) {
        int period;
        if (id == 0) {
            period = 4;
        } else if (id == 1) {
            period = 6;
        } else if (id == 2) {
            period = 7;
        } else if (id == 3) {
            period = 5;
        } else if (id == 5) {
            period = 2;
        } else if (id == 6) {
            period = 3;
        } else if (id == 7) {
            period = 12;
        } else {
            period = 1;
        }
        return period;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only a true hint loads. It also needs an attached SubMainActivity host with checkedId 3
        // and a closed drawer, this fragment not hidden, and a stored contract. Parameters are not
        // re-requested here. super runs last, so getUserVisibleHint still returns the old value
        // during these checks.
        if(isVisibleToUser){
            //显示
            if (getActivity() == null) {
                return;
            }
            SubMainActivity parent = (SubMainActivity) getActivity();
            DebugLog.logDebug(TAG, "checkId:" + parent.checkedId);
            if (parent.checkedId == 3 && !parent.drawerOpen && !isHidden()) {
                //请求合约代码
                OrderStatusInfo orderStatusInfo = getCurrentStock();
                if (orderStatusInfo != null) {
                    DebugLog.logInfo(TAG, "期权合约代码：" + orderStatusInfo.stockCode + "市场：" + orderStatusInfo.orderDirection);
                    requestStockInfo(orderStatusInfo.stockCode,orderStatusInfo.orderDirection);
                    requestKLineData(orderStatusInfo);
                }
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 获取K线图的可见区域
     */
    public Rect getVisibleRect() {
        // Returns a new Rect each call, filled with the chart's visible area in global
        // coordinates.
        Rect rect = new Rect();
        kLineView.getGlobalVisibleRect(rect);
        return rect;
    }
}
