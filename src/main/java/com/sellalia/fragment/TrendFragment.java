/*
 * Shows the quote panel and intraday trend for one contract whose key is stored as JSON under
 * "hyinfo". When the fragment is shown it sends command 10 and command 33 through the shared
 * app.mHqNet, after pointing that connection's handler at this fragment. Resume and the
 * user-visible hint send them only while tab 2 is checked and the drawer is closed; unhiding
 * always sends them. Replies arrive in handleMessage2: arg1 10 fills the text panel through
 * updateRealStock and is also passed to the TrendLayout, and arg1 33 goes to updateTrend. Every
 * request and update re-reads the stored key, so a new "hyinfo" value switches the contract on the
 * next refresh.
 */
package com.sellalia.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.AppResources.ColorResources;
import com.sellalia.AppResources.DrawableIconResources;
import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.activity.LandscapeActivity;
import com.sellalia.activity.SubMainActivity;
import com.sellalia.bean.CellValue;
import com.sellalia.bean.EntryList;
import com.sellalia.bean.OrderStatusInfo;
import com.sellalia.bean.SecurityLimit;
import com.sellalia.bean.StockInfo;
import com.sellalia.protocol.QuoteRequests;
import com.sellalia.utils.AmountFormatter;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.QuoteFormatUtils;
import com.sellalia.view.TrendLayout;

/**
 * 功能：趋势行情界面
 */
public class TrendFragment extends BaseFragment {
    private static final String TAG = TrendFragment.class.getSimpleName();
    /**
     * Chart view that receives both the trend entries and each real-time quote, and backs
     * getGlobalRect and refreshTrend.
     */
    private TrendLayout trendLayout;
    private TextView nowPriceText;
    private TextView changeText;
    private TextView rangeText;
    /**
     * Six label/value pairs whose meaning depends on the market: for markets 1 and 2
     * updateRealStock rewrites the labels as well, otherwise only the values change and the labels
     * keep their current text.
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
    private TextView statusText;
    private TextView statusText3;
    /**
     * Neutral text colour, read from the skin manager once in initView and reused for values that
     * are zero or have no up/down colour.
     */
    private int mainTextColor;
    private TextView name6Text;
    private TextView value6Text;
    private TextView landscapeButton;

    public static TrendFragment newInstance() {
        return new TrendFragment();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutResources.ql_fragment_trend,
                container, false);
        return rootView;
    }

    @Override
    public void initView() {
        trendLayout = rootView.findViewById(ViewIdResources.trendLayout);
        nowPriceText = rootView.findViewById(ViewIdResources.tv_nowPrice);
        changeText = rootView.findViewById(ViewIdResources.tv_zd);
        rangeText = rootView.findViewById(ViewIdResources.tv_zf);
        name1Text = rootView.findViewById(ViewIdResources.tv_name1);
        value1Text = rootView.findViewById(ViewIdResources.tv_value1);
        name2Text = rootView.findViewById(ViewIdResources.tv_name2);
        value2Text = rootView.findViewById(ViewIdResources.tv_value2);
        name3Text = rootView.findViewById(ViewIdResources.tv_name3);
        value3Text = rootView.findViewById(ViewIdResources.tv_value3);
        name4Text = rootView.findViewById(ViewIdResources.tv_name4);
        value4Text = rootView.findViewById(ViewIdResources.tv_value4);
        name5Text = rootView.findViewById(ViewIdResources.tv_name5);
        value5Text = rootView.findViewById(ViewIdResources.tv_value5);
        name6Text = rootView.findViewById(ViewIdResources.tv_name6);
        value6Text = rootView.findViewById(ViewIdResources.tv_value6);
        statusText = rootView.findViewById(ViewIdResources.tv_status);
        statusText3 = rootView.findViewById(ViewIdResources.tv_status3);
        landscapeButton = rootView.findViewById(ViewIdResources.tv_Landscape);
        mainTextColor = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(ColorResources.ql_text_main);
    }

    @Override
    public void initData() {
        // Opens LandscapeActivity with the current key packed into a nested Bundle under "bundle",
        // with the market byte as "market" and the code as "zqdm"; with no stored key the click
        // does nothing.
        landscapeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,LandscapeActivity.class);
                Bundle bundle = new Bundle();
                OrderStatusInfo stockKey = getStoredStockKey();
                if(stockKey!=null){
                    bundle.putByte("market",stockKey.orderDirection);
                    bundle.putString("zqdm",stockKey.stockCode);
                    intent.putExtra("bundle",bundle);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the host to be SubMainActivity. Requests go out only when tab id 2 is
        // checked, the drawer is closed and this fragment is not hidden.
        SubMainActivity subMainActivity = (SubMainActivity) getActivity();
        DebugLog.logDebug(TAG, "checkId:" + subMainActivity.checkedId);
        if (subMainActivity.checkedId==2&&!subMainActivity.drawerOpen&&!this.isHidden()){
            requestTrend();
            requestRealStock();
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        // Only what 100 and 101 are handled: 100 accepts quote (arg1 10) and trend (arg1 33)
        // replies, while 101 accepts only quote replies. The instanceof checks drop replies of an
        // unexpected type.
        DebugLog.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 10) {//实时行情
                    if (msg.obj instanceof StockInfo) {
                        StockInfo stockInfo = (StockInfo) msg.obj;
                        updateRealStock(stockInfo);
                        // The same StockInfo goes to the chart after the text panel is filled.
                        trendLayout.setRealStock(stockInfo);
                    }
                } else if (msg.arg1 == 33) {//走势行情
                    if (msg.obj instanceof EntryList) {
                        updateTrend((EntryList) msg.obj);
                    }
                }
                break;
            case 101:
                if (msg.arg1 == 10) {
                    if (msg.obj instanceof StockInfo) {
                        StockInfo stockInfo = (StockInfo) msg.obj;
                        updateRealStock(stockInfo);
                        trendLayout.setRealStock(stockInfo);
                    }
                }
                break;
        }
    }

    /**
     * 行情详情
     */
    private void requestTrend(){
        // Sends command 10 for the stored market and code; its reply arrives with arg1 10 and is
        // handled by updateRealStock and the chart.
        OrderStatusInfo stockKey = getStoredStockKey();
        if(stockKey == null){
            return;
        }
        app.mHqNet.setHandler(handler);
        QuoteRequests.requestCmd10(app.mHqNet,stockKey.orderDirection,stockKey.stockCode);
    }

    /**
     * 走势数据
     */
    private void requestRealStock(){
        // Sends command 33 with a SecurityLimit built from the stored key and limitValue 0; the
        // reply arrives with arg1 33 and goes to updateTrend.
        OrderStatusInfo stockKey = getStoredStockKey();
        if(stockKey!=null){
            SecurityLimit context = new SecurityLimit();
            context.securityCode = stockKey.stockCode;
            context.marketCode = stockKey.orderDirection;
            context.limitValue = 0;
            app.mHqNet.setHandler(handler);
            QuoteRequests.requestCmd33(app.mHqNet,context);
        }
    }

    private void updateRealStock(StockInfo stockInfo) {
        // Returns early when the fragment is detached, because the colours below need the context,
        // or when no quote is given.
        if (getActivity() == null) return;
        if(stockInfo==null) return;
        OrderStatusInfo stockKey = getStoredStockKey();
        // Without a stored key the market falls back to 1, so the stock layout is used. Markets 1
        // and 2 compare prices against the previous close and every other market against the
        // previous settlement price; the chosen base is kept in width.
        byte marketCode = 1;
        if(stockKey!=null) marketCode = stockKey.orderDirection;
        int width;
        if(marketCode==1||marketCode==2){
            width = stockInfo.preClose;
        }else{
            width = stockInfo.preSettle;
        }
        CellValue value = QuoteFormatUtils.buildPriceChangeItem(context,stockInfo.nowPrice,width,
                stockInfo.decimals,stockInfo.decimals);
        nowPriceText.setText(value.displayText);
        nowPriceText.setTextColor(value.value);
        // sortOrder -2 sets the down icon and 0 sets the up icon; any other value leaves whatever
        // icon was set before.
        switch (value.sortOrder) {
            case -2:
                nowPriceText.setCompoundDrawablesWithIntrinsicBounds(DrawableIconResources.down,0,0,0);
                break;
            case 0:
                nowPriceText.setCompoundDrawablesWithIntrinsicBounds(DrawableIconResources.up,0,0,0);
                break;
        }
        value = QuoteFormatUtils.buildSignedValueItem(context,stockInfo.change,stockInfo.decimals,stockInfo.decimals,true);
        changeText.setText(value.displayText);
        changeText.setTextColor(value.value);
        // The change rate is always formatted with two decimals, and a percent sign is appended,
        // so a formatted 1.25 shows as 1.25%.
        value = QuoteFormatUtils.buildSignedValueItem(context,stockInfo.changeRate,2,2,true);
        rangeText.setText(String.format("%s%%", value.displayText));
        rangeText.setTextColor(value.value);
        if(marketCode!=1&&marketCode!=2){
            value1Text.setText(DecimalUtils.formatFloatScaled(stockInfo.leverageRatio, 2, 2));
            value1Text.setTextColor(mainTextColor);
            // Integer division turns raw open interest into contract lots and drops the remainder,
            // so 2550 with a unit of 100 shows 25; total volume below is converted the same way.
            int cjsl = stockInfo.openInterest / stockInfo.contractUnit;
            value2Text.setText(String.valueOf(cjsl));
            value2Text.setTextColor(ContextCompat.getColor(context, ColorResources.ql_yellow));
            value3Text.setText(DecimalUtils.formatFloatScaled(stockInfo.settlePrice, stockInfo.decimals, stockInfo.decimals));
            value3Text.setTextColor(mainTextColor);
            value4Text.setText(DecimalUtils.formatFloatScaled(stockInfo.deltaValue, 2, 2));
            // Delta, and the premium rate below, get the up colour when positive, the down colour
            // when negative and the neutral colour at zero.
            if (stockInfo.deltaValue > 0) {
                value4Text.setTextColor(ContextCompat.getColor(context, ColorResources.ql_price_up));
            } else if (stockInfo.deltaValue < 0) {
                value4Text.setTextColor(ContextCompat.getColor(context, ColorResources.ql_price_down));
            } else {
                value4Text.setTextColor(mainTextColor);
            }
            cjsl = stockInfo.totalVolume / stockInfo.contractUnit;
            value5Text.setText(String.valueOf(cjsl));
            value5Text.setTextColor(ContextCompat.getColor(context, ColorResources.ql_yellow));
            value6Text.setText(String.format("%s%%", DecimalUtils.formatFloatScaled(stockInfo.premiumRate,
                    2, 2)));
            if (stockInfo.premiumRate > 0) {
                value6Text.setTextColor(ContextCompat.getColor(context, ColorResources.ql_price_up));
            } else if (stockInfo.premiumRate < 0) {
                value6Text.setTextColor(ContextCompat.getColor(context, ColorResources.ql_price_down));
            } else {
                value6Text.setTextColor(mainTextColor);
            }
        }else{
            // For markets 1 and 2 the labels are set here on every update, and total volume is
            // formatted together with contractUnit.
            name1Text.setText("总量");
            String amountStr = AmountFormatter.format(stockInfo.totalVolume, stockInfo.contractUnit);
            value1Text.setText(amountStr);
            value1Text.setTextColor(ContextCompat.getColor(context, ColorResources.ql_yellow));
            name2Text.setText("量比");
            value2Text.setText(DecimalUtils.formatFloatScaled(stockInfo.volumeRatio, 4, 4));
            name3Text.setText("最高");
            value3Text.setText(DecimalUtils.formatFloatScaled(stockInfo.high, stockInfo.decimals, stockInfo.decimals));
            // The high, and the low below, are coloured by the same helper as the current price
            // and against the same base; this result replaces the plain text set on the line
            // above.
            value = QuoteFormatUtils.buildPriceChangeItem(context,stockInfo.high,width,stockInfo.decimals,stockInfo.decimals);
            value3Text.setText(value.displayText);
            value3Text.setTextColor(value.value);
            name4Text.setText("金额");
            // The turnover amount is formatted with a fixed 100 rather than contractUnit.
            String amount = AmountFormatter.format(stockInfo.amount, 100);
            value4Text.setText(amount);
            name5Text.setText("换手");
            // A turnover rate of exactly 0 is treated as missing, and the percentage is then
            // computed from total volume over float shares.
            if (stockInfo.turnoverRate == 0) {
                value5Text.setText(QuoteFormatUtils.formatRatioPercent(stockInfo.totalVolume,stockInfo.floatShares));
            } else{
                value5Text.setText(String.format("%s%%",DecimalUtils.formatFloatScaled(stockInfo.turnoverRate,stockInfo.decimals,stockInfo.decimals)));
            }
            name6Text.setText("最低");
            value = QuoteFormatUtils.buildPriceChangeItem(context,stockInfo.low,width,stockInfo.decimals,stockInfo.decimals);
            value6Text.setText(value.displayText);
            value6Text.setTextColor(value.value);
        }

        // Both status lines are derived from the single tradeStatus value.
        statusText.setText(QuoteFormatUtils.getTradeStatusText(stockInfo.tradeStatus));
        statusText3.setText(QuoteFormatUtils.getPositionLimitText(stockInfo.tradeStatus));
    }

    // 刷新趋势界面
    private void updateTrend(EntryList entryList) {
        // The entries go to the chart together with the stored market byte; without a stored key
        // they are dropped.
        OrderStatusInfo stockKey = getStoredStockKey();
        if(stockKey!=null){
            trendLayout.setTrendData(entryList,stockKey.orderDirection);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Unhiding always refreshes, without the tab and drawer checks used in onResume.
        super.onHiddenChanged(hidden);
        if (!hidden) {
            requestTrend();
            requestRealStock();
        }
    }

    private OrderStatusInfo getStoredStockKey(){
        // Parses the JSON on every call with a new Gson. A missing or empty string yields null:
        // the request methods and updateTrend then do nothing, and updateRealStock falls back to
        // market 1.
        String hyinfo = app.spUtils.getString("hyinfo");
        if(TextUtils.isEmpty(hyinfo)){
            return null;
        }else{
            Gson gson = new Gson();
            OrderStatusInfo stockKey = gson.fromJson(hyinfo, OrderStatusInfo.class);
            return stockKey;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // A visible hint can arrive before the fragment is attached, and with no activity the
            // method returns at once. Otherwise the same tab, drawer and hidden checks as onResume
            // decide whether to refresh.
            if (getActivity() == null) {
                return;
            }
            SubMainActivity subMainActivity = (SubMainActivity) getActivity();
            DebugLog.logDebug(TAG, "checkId:" + subMainActivity.checkedId);
            if (subMainActivity.checkedId==2&&!subMainActivity.drawerOpen&&!this.isHidden()) {
                requestTrend();
                requestRealStock();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    public Rect getGlobalRect(){
        // Fills the rect with the chart's visible bounds in screen coordinates, for callers
        // outside this fragment.
        Rect globalRect = new Rect();
        trendLayout.getGlobalVisibleRect(globalRect);
        return globalRect;
    }

    /**
     * 刷新界面
     */
    public void refreshTrend() {
        // The popup flag is cleared first, so setShowLine and updatePopup run with the popup
        // marked as not shown.
        trendLayout.setIsShowPoup(false);
        trendLayout.setShowLine();
        trendLayout.updatePopup();
    }

}
