/*
 * Renders a live quote screen for one instrument: a header with price, change, percent and six
 * label/value pairs, plus a list of five bid and ask levels, a separator row and extra statistics
 * rows. The instrument is read as JSON from the app's stored "hyinfo" string each time it is
 * needed, and its market code selects the row set: codes 18 and 19 get option rows, others get
 * stock rows. Each time the fragment becomes visible, subscribeQuote points the shared quote
 * connection's handler here and requests type 100. Replies reach handleMessage2, either through
 * that handler or forwarded from onEvent. handleMessage2 stores the quote in lastQuote and redraws
 * through updateHeader and then updateTable. initView must run before initData, because initData
 * hides tradeLayout and builds the list adapter from the views initView looks up.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.AppResources;
import com.sellalia.activity.LoginForQQActivity;
import com.sellalia.adapter.MultiItemAdapter;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.app.IndexedValue;
import com.sellalia.bean.CellValue;
import com.sellalia.bean.DishRow;
import com.sellalia.bean.OrderStatusInfo;
import com.sellalia.bean.StockInfo;
import com.sellalia.event.TradeEvent;
import com.sellalia.fragment.BaseFragment;
import com.sellalia.gf.qlgfsub.QLGFSubMainActivity;
import com.sellalia.protocol.QuoteRequests;
import com.sellalia.qqtrade.activity.TradeQqActivity;
import com.sellalia.utils.AmountFormatter;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.QuoteFormatUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 五档报价 Fragment
 */
public class DishFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Log tag, taken from the simple class name.
     */
    private static final String TAG = DishFragment.class.getSimpleName();

    private ListView listView;
    private RelativeLayout nowPriceLayout;
    private TextView footerView;
    private MultiItemAdapter<DishRow> adapter;
    /**
     * Row list shared by buildDefaultRows, which fills placeholders, and updateTable, which clears
     * and refills it on every quote before handing it to the adapter.
     */
    private List<DishRow> rows;
    /**
     * Skin colour for the footer text and for header values whose change is exactly zero; it is
     * read once in initView.
     */
    private int textMainColor;
    /**
     * Skin colour painted behind the separator row at list position 5.
     */
    private int dividerColor;
    private TextView tradeButton;
    private TextView quickButton;
    private RelativeLayout tradeLayout;
    /**
     * Most recent accepted quote; the quick button posts it, so it stays null until the first
     * reply arrives.
     */
    private StockInfo lastQuote;
    /**
     * Set only in initData; when true, the trade bar is hidden and no price cell or header tap
     * opens the trade flow.
     */
    private boolean holdingStock = false;
    private boolean loaded = false;
    private TextView nowPriceView;
    private TextView changeView;
    private TextView percentView;
    private TextView label1;
    private TextView label2;
    private TextView label3;
    private TextView label4;
    private TextView label5;
    private TextView label6;
    private TextView value1;
    private TextView value2;
    private TextView value3;
    private TextView value4;
    private TextView value5;
    private TextView value6;

    /**
     * Takes no arguments; the instrument is read from stored preferences rather than from fragment
     * arguments.
     */
    public static DishFragment newInstance() {
        DishFragment fragment = new DishFragment();
        return fragment;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the returned rootView is handed back for the base
        // class to attach.
        rootView = inflater.inflate(AppResources.LayoutResources.qlgf_fragment_dish, container, false);
        return rootView;
    }

    @Override
    public void initView() {
        // The colour is resolved once here, so a later skin change does not update footer text or
        // zero-change values until the view is created again.
        textMainColor = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main);
        dividerColor = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_divider);
        nowPriceView = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_nowPrice);
        changeView = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_zd);
        percentView = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_zf);
        nowPriceLayout = (RelativeLayout) rootView.findViewById(AppResources.ViewIdResources.ll_nowPrice);
        tradeButton = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_trade);
        quickButton = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_quick);
        tradeLayout = (RelativeLayout) rootView.findViewById(AppResources.ViewIdResources.rl_trade);

        label1 = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_name1);
        value1 = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_value1);
        label2 = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_name2);
        value2 = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_value2);
        label3 = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_name3);
        value3 = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_value3);
        label4 = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_name4);
        value4 = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_value4);
        label5 = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_name5);
        value5 = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_value5);
        label6 = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_name6);
        value6 = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_value6);
        listView = (ListView) rootView.findViewById(AppResources.ViewIdResources.listview);
        // The footer is created here but only added to the list in setupListAdapter; in the shown
        // code only option quotes give it text.
        footerView = new TextView(context);
        footerView.setPadding(10, 10, 10, 10);
        footerView.setTextColor(textMainColor);
    }

    @Override
    public void initData() {
        // With no stored instrument, no adapter is set up and the trade bar stays visible; only
        // the button listeners are attached.
        OrderStatusInfo hyInfo = loadHyInfo();
        if (hyInfo != null) {
            DebugLog.logInfo(TAG, "期权标的/合约代码：" + hyInfo.stockCode + "市场：" + hyInfo.orderDirection);
            // Only market codes 1 and 2 count here; an instrument with any other code never sets
            // holdingStock.
            boolean isStock = (hyInfo.orderDirection == 1 || hyInfo.orderDirection == 2);
            // Both the ini flag "HaveStock/isHave" equal to 1 and a stock market are required
            // before trading taps are turned off.
            if (app.getMIniFile().getInt("HaveStock", "isHave", 0) == 1 && isStock) {
                holdingStock = true;
                tradeLayout.setVisibility(View.GONE);
            }
            // The market code decides whether the placeholder rows follow the stock layout or the
            // option layout.
            setupListAdapter(hyInfo.orderDirection);
        }
        tradeButton.setOnClickListener(this);
        quickButton.setOnClickListener(this);
    }

    @Override
    public void handleMessage2(Message msg) {
        DebugLog.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        // Codes 100 and 101 are handled the same way; any other what value is only logged.
        switch (msg.what) {
            case 100:
                // Only arg1 10 with a StockInfo payload whose requestType is 100 is accepted,
                // which matches the request sent by subscribeQuote; other replies on the shared
                // handler are dropped.
                if (msg.arg1 == 10) {
                    if (msg.obj instanceof StockInfo) {
                        StockInfo info = (StockInfo) msg.obj;
                        if (info.requestType == 100) {
                            // lastQuote is stored before drawing, so a quick-button tap during the
                            // redraw already posts the new quote.
                            lastQuote = info;
                            updateHeader(info);
                            updateTable(info);
                            DebugLog.logDebug(TAG, "每手股数:" + info.contractUnit);
                        }
                    }
                }
                break;
            case 101:
                if (msg.arg1 == 10) {
                    if (msg.obj instanceof StockInfo) {
                        StockInfo info = (StockInfo) msg.obj;
                        if (info.requestType == 100) {
                            lastQuote = info;
                            updateHeader(info);
                            updateTable(info);
                        }
                    }
                }
                break;
        }
    }

    // 设置ListView适配器
    private void setupListAdapter(int market) {
        // Placeholder rows show the labels and blank cells before the first quote arrives.
        buildDefaultRows(market);
        adapter = new MultiItemAdapter<DishRow>(getActivity(), AppResources.LayoutResources.ql_item_listview_dish) {
            @Override
            protected void convert(AdapterViewHolder holder, DishRow row) {
                // Position 5 is the empty separator row: its dividers and six text cells are
                // hidden and its background takes dividerColor. Every other position gets them
                // visible and a transparent background, which resets recycled views.
                holder.findView(AppResources.ViewIdResources.view1).setVisibility(holder.getPosition() == 5 ? View.GONE : View.VISIBLE);
                holder.findView(AppResources.ViewIdResources.view2).setVisibility(holder.getPosition() == 5 ? View.GONE : View.VISIBLE);
                holder.findView(AppResources.ViewIdResources.view3).setVisibility(holder.getPosition() == 5 ? View.GONE : View.VISIBLE);
                holder.findView(AppResources.ViewIdResources.tv_1).setVisibility(holder.getPosition() == 5 ? View.GONE : View.VISIBLE);
                holder.findView(AppResources.ViewIdResources.tv_2).setVisibility(holder.getPosition() == 5 ? View.GONE : View.VISIBLE);
                holder.findView(AppResources.ViewIdResources.tv_3).setVisibility(holder.getPosition() == 5 ? View.GONE : View.VISIBLE);
                holder.findView(AppResources.ViewIdResources.tv_4).setVisibility(holder.getPosition() == 5 ? View.GONE : View.VISIBLE);
                holder.findView(AppResources.ViewIdResources.tv_5).setVisibility(holder.getPosition() == 5 ? View.GONE : View.VISIBLE);
                holder.findView(AppResources.ViewIdResources.tv_6).setVisibility(holder.getPosition() == 5 ? View.GONE : View.VISIBLE);
                holder.findView(AppResources.ViewIdResources.ll_main).setBackgroundColor(holder.getPosition() == 5 ? dividerColor : Color.TRANSPARENT);
                // Only the five order-book levels, positions 0 to 4, get tap listeners, and only
                // when trading is allowed. Each listener holds the price text shown at bind time,
                // so a rebind after replaceAll picks up the new price.
                if (holder.getPosition() < 5 && !holdingStock) {
                    if (row.leftPrice != null) {
                        PriceClickListener l = new PriceClickListener(row.leftPrice.displayText);
                        holder.findView(AppResources.ViewIdResources.linearLayout_1).setOnClickListener(l);
                    }
                    if (row.rightPrice != null) {
                        PriceClickListener l = new PriceClickListener(row.rightPrice.displayText);
                        holder.findView(AppResources.ViewIdResources.linearLayout_2).setOnClickListener(l);
                    }
                }
                if (holder.getPosition() != 5) {
                    holder.setText2(AppResources.ViewIdResources.tv_1, row.leftName);
                    TextView price1 = (TextView) holder.findView(AppResources.ViewIdResources.tv_2);
                    // A null cell shows "----" in a transparent colour, so the cell keeps its
                    // height but shows nothing; the colour of a filled cell comes from
                    // CellValue.value.
                    price1.setText(row.leftPrice == null ? "----" : row.leftPrice.displayText);
                    price1.setTextColor(row.leftPrice == null ? Color.TRANSPARENT : row.leftPrice.value);
                    TextView vol1 = (TextView) holder.findView(AppResources.ViewIdResources.tv_3);
                    vol1.setText(row.leftValue == null ? "----" : row.leftValue.displayText);
                    vol1.setTextColor(row.leftValue == null ? Color.TRANSPARENT : row.leftValue.value);
                    holder.setText2(AppResources.ViewIdResources.tv_4, row.rightName);
                    TextView price2 = (TextView) holder.findView(AppResources.ViewIdResources.tv_5);
                    price2.setText(row.rightPrice == null ? "----" : row.rightPrice.displayText);
                    price2.setTextColor(row.rightPrice == null ? Color.TRANSPARENT : row.rightPrice.value);
                    TextView vol2 = (TextView) holder.findView(AppResources.ViewIdResources.tv_6);
                    vol2.setText(row.rightValue == null ? "----" : row.rightValue.displayText);
                    vol2.setTextColor(row.rightValue == null ? Color.TRANSPARENT : row.rightValue.value);
                }
            }
        };
        // The footer is removed before it is added, so calling setupListAdapter more than once
        // does not stack duplicate footers.
        listView.removeFooterView(footerView);
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        // The list starts with 13 placeholder rows for stock markets or 15 for option markets;
        // updateTable later replaces them.
        adapter.addAll(rows);
    }

    private void buildDefaultRows(int market) {
        // A new list is created, so an adapter built earlier no longer shares this reference.
        rows = new ArrayList<DishRow>();
        rows.add(new DishRow("买一", null, null, "卖一", null, null));
        rows.add(new DishRow("买二", null, null, "卖二", null, null));
        rows.add(new DishRow("买三", null, null, "卖三", null, null));
        rows.add(new DishRow("买四", null, null, "卖四", null, null));
        rows.add(new DishRow("买五", null, null, "卖五", null, null));
        // An empty row at index 5 acts as the separator that the adapter detects by position.
        rows.add(new DishRow("", null, null, "", null, null));
        // Codes 18 and 19 take the option layout. For example, code 1 adds 7 stock rows for 13 in
        // all, and code 18 adds 9 option rows for 15 in all.
        if (market != 18 && market != 19) {
            rows.add(new DishRow("涨停", null, null, "跌停", null, null));
            rows.add(new DishRow("外盘", null, null, "内盘", null, null));
            rows.add(new DishRow("模净", null, null, "溢价", null, null));
            rows.add(new DishRow("委比", null, null, "振幅", null, null));
            rows.add(new DishRow("市盈", null, null, "市净", null, null));
            rows.add(new DishRow("总市值", null, null, "流通市值", null, null));
            rows.add(new DishRow("总股本", null, null, "流通股本", null, null));
        } else {
            rows.add(new DishRow("内在价值", null, null, "时间价值", null, null));
            rows.add(new DishRow("杠杆", null, null, "真实杠杆", null, null));
            rows.add(new DishRow("DELTA", null, null, "GAMA", null, null));
            rows.add(new DishRow("VEGA", null, null, "THETA", null, null));
            rows.add(new DishRow("RHO", null, null, "开盘", null, null));
            rows.add(new DishRow("涨停", null, null, "跌停", null, null));
            rows.add(new DishRow("最高", null, null, "最低", null, null));
            rows.add(new DishRow("昨结", null, null, "今结", null, null));
            rows.add(new DishRow("剩余", null, null, "单位(股)", null, null));
        }
    }

    // 订阅行情
    private void subscribeQuote(OrderStatusInfo hyInfo) {
        // The handler is set before the null check, so replies are routed here even when no
        // instrument is stored and no request is sent.
        app.mHqNet.setHandler(handler);
        if (hyInfo == null) {
            return;
        }
        // Request type 100 is the value that handleMessage2 checks in info.requestType.
        QuoteRequests.requestCmd10Type(app.mHqNet, hyInfo.orderDirection, hyInfo.stockCode, 100);
    }

    /**
     * Holds one price string from a tapped cell or from the header price and starts the trade flow
     * with it.
     */
    class PriceClickListener implements View.OnClickListener {

        final String price;

        public PriceClickListener(String price) {
            this.price = price;
        }

        @Override
        public void onClick(View v) {
            // When not logged in, it opens the login screen with from_which_page 2 and does not
            // keep the price. Otherwise it opens the trade screen and stores the price in
            // app.dishPrice.
            if (!app.isTradeLogin) {
                Intent intent = new Intent(context, LoginForQQActivity.class);
                intent.putExtra("from_which_page", 2);
                context.startActivity(intent);
            } else {
                context.startActivity(new Intent(context, TradeQqActivity.class));
                app.dishPrice = price;
            }
        }
    }


    // 更新头部信息
    private void updateHeader(StockInfo info) {
        // Returns when the fragment is detached, because the formatting calls below need a
        // context.
        if (getActivity() == null) return;
        if (info == null) {
            return;
        }
        OrderStatusInfo hyInfo = loadHyInfo();
        // Defaults to market 1 when no instrument is stored, so the stock header layout is used.
        byte market = 1;
        if (hyInfo != null) {
            market = hyInfo.orderDirection;
        }
        // Market 18 with stockType 3 is also priced against the previous close. For example,
        // market 1 uses preClose and market 19 uses preSettle.
        boolean isStock = (market == 1 || market == 2 || (market == 18 && info.stockType == 3));
        int baseClose = isStock ? info.preClose : info.preSettle;
        // 现价
        CellValue nowPrice = QuoteFormatUtils.buildPriceChangeItem(context,
                info.nowPrice, baseClose, info.decimals, info.decimals);
        nowPriceView.setText(nowPrice.displayText);
        nowPriceView.setTextColor(nowPrice.value);
        // The header price opens the trade flow with the exact text shown, unless holdingStock is
        // set.
        if (!holdingStock) {
            nowPriceLayout.setOnClickListener(new PriceClickListener(nowPrice.displayText));
        }
        // sortOrder -2 sets a down arrow and 0 sets an up arrow; any other value leaves whatever
        // arrow was drawn before.
        switch (nowPrice.sortOrder) {
            case -2:
                nowPriceView.setCompoundDrawablesWithIntrinsicBounds(AppResources.DrawableIconResources.down, 0, 0, 0);
                break;
            case 0:
                nowPriceView.setCompoundDrawablesWithIntrinsicBounds(AppResources.DrawableIconResources.up, 0, 0, 0);
                break;
        }
        // 涨跌
        CellValue change = QuoteFormatUtils.buildSignedValueItem(
                context, info.change, info.decimals, info.decimals, true);
        changeView.setText(change.displayText);
        changeView.setTextColor(change.value);
        // 涨幅
        CellValue percent = QuoteFormatUtils.buildSignedValueItem(
                context, info.changePercent, 2, 2, true);
        // The formatted change value gets a literal percent sign appended, so 1.23 is shown as
        // "1.23%".
        percentView.setText(String.format(Locale.getDefault(), "%s%%", percent.displayText));
        percentView.setTextColor(percent.value);
        // Stock markets 1 and 2 write their own labels. For other markets the labels are left as
        // they are and the values come from the header fields.
        if (market == 1 || market == 2) {
            label1.setText("总量");
            // Volume is formatted with the per-lot unit from contractUnit.
            String formatStr1 = AmountFormatter.format(info.volume, info.contractUnit.shortValue());
            value1.setText(formatStr1);
            value1.setTextColor(ContextCompat.getColor(context, AppResources.ColorResources.ql_yellow));
            label2.setText("量比");
            value2.setText(DecimalUtils.formatFloatScaled(
                    (float) info.volumeRatio, 4, 4));
            label3.setText("最高");
            value3.setText(DecimalUtils.formatFloatScaled(
                    (float) info.high, info.decimals, info.decimals));
            // The high price is coloured against baseClose, overwriting the plain text set just
            // above.
            CellValue price1 = QuoteFormatUtils.buildPriceChangeItem(
                    context, info.high, baseClose, info.decimals, info.decimals);
            value3.setText(price1.displayText);
            value3.setTextColor(price1.value);
            label4.setText("金额");
            // Turnover amount is formatted with a fixed unit of 100 instead of contractUnit.
            String formatStr2 = AmountFormatter.format(info.amount, 100);
            value4.setText(formatStr2);
            label5.setText("换手");
            // When the quote has no turnover rate, a ratio is computed from volume and circulating
            // shares instead.
            if (info.turnoverRate == 0) {
                value5.setText(QuoteFormatUtils.formatRatioPercent(info.volume, info.circulatingShares));
            } else {
                value5.setText(String.format(Locale.getDefault(), "%s%%", DecimalUtils.formatFloatScaled(
                        (float) info.turnoverRate, info.decimals, info.decimals)));
            }
            label6.setText("最低");
            CellValue price2 = QuoteFormatUtils.buildPriceChangeItem(
                    context, info.low, baseClose, info.decimals, info.decimals);
            value6.setText(price2.displayText);
            value6.setTextColor(price2.value);
        } else {
            value1.setText(DecimalUtils.formatFloatScaled(
                    (float) info.headerRatio, 2, 2));
            // Open interest is shown in contract units by dividing by contractUnit, which must not
            // be zero.
            value2.setText(String.valueOf(info.holdVolume / info.contractUnit.shortValue()));
            value2.setTextColor(ContextCompat.getColor(context, AppResources.ColorResources.ql_yellow));
            value3.setText(DecimalUtils.formatFloatScaled(
                    (float) info.headerPrice, info.decimals, info.decimals));
            value4.setText(DecimalUtils.formatFloatScaled(
                    (float) info.headerChange, 2, 2));
            // The sign of headerChange picks the up colour, the down colour, or textMainColor when
            // it is zero; headerPercent below follows the same rule.
            if (info.headerChange > 0) {
                value4.setTextColor(ContextCompat.getColor(
                        context, AppResources.ColorResources.ql_price_up));
            } else if (info.headerChange < 0) {
                value4.setTextColor(ContextCompat.getColor(
                        context, AppResources.ColorResources.ql_price_down));
            } else {
                value4.setTextColor(textMainColor);
            }
            // Volume is shown as a plain count of contract units, without the amount formatting
            // used for stock markets.
            value5.setText(String.valueOf(info.volume / info.contractUnit.shortValue()));
            value5.setTextColor(ContextCompat.getColor(context, AppResources.ColorResources.ql_yellow));
            value6.setText(String.format(Locale.getDefault(), "%s%%", DecimalUtils.formatFloatScaled(
                    (float) info.headerPercent, 2, 2)));
            if (info.headerPercent > 0) {
                value6.setTextColor(ContextCompat.getColor(
                        context, AppResources.ColorResources.ql_price_up));
            } else if (info.headerPercent < 0) {
                value6.setTextColor(ContextCompat.getColor(
                        context, AppResources.ColorResources.ql_price_down));
            } else {
                value6.setTextColor(textMainColor);
            }
        }
    }

    // 更新五档报价列表
    private void updateTable(StockInfo info) {
        // Returns when detached or when there is no quote, leaving the previous rows on screen.
        if (getActivity() == null) return;
        if (info == null) {
            return;
        }
        OrderStatusInfo hyInfo = loadHyInfo();
        int baseClose;
        if (hyInfo != null) {
            // Only markets 1 and 2 compare prices with preClose here; every other market uses
            // preSettle, and a missing instrument falls back to preClose.
            baseClose = (hyInfo.orderDirection == 1 || hyInfo.orderDirection == 2) ? info.preClose : info.preSettle;
        } else {
            baseClose = info.preClose;
        }
        // The per-lot unit divides every volume cell below.
        short vol = info.contractUnit;
        // 买一五 卖一五
        int color = ContextCompat.getColor(context, AppResources.ColorResources.ql_yellow);
        // All ten volume cells share one highlight colour; the bid and ask arrays must hold at
        // least five entries each.
        CellValue buyVol1 = new CellValue(AmountFormatter.format(info.bidVolumes[0], vol), color);
        CellValue buyVol2 = new CellValue(AmountFormatter.format(info.bidVolumes[1], vol), color);
        CellValue buyVol3 = new CellValue(AmountFormatter.format(info.bidVolumes[2], vol), color);
        CellValue buyVol4 = new CellValue(AmountFormatter.format(info.bidVolumes[3], vol), color);
        CellValue buyVol5 = new CellValue(AmountFormatter.format(info.bidVolumes[4], vol), color);
        CellValue sellVol1 = new CellValue(AmountFormatter.format(info.askVolumes[0], vol), color);
        CellValue sellVol2 = new CellValue(AmountFormatter.format(info.askVolumes[1], vol), color);
        CellValue sellVol3 = new CellValue(AmountFormatter.format(info.askVolumes[2], vol), color);
        CellValue sellVol4 = new CellValue(AmountFormatter.format(info.askVolumes[3], vol), color);
        CellValue sellVol5 = new CellValue(AmountFormatter.format(info.askVolumes[4], vol), color);
        // Rows are rebuilt from scratch on each quote, so the list length depends on which branch
        // runs below.
        rows.clear();
        // 买一五 卖一五
        CellValue buyVol5Price = QuoteFormatUtils.buildPriceItemWithTheme(
                context, info.bidPrices[4], baseClose, info.decimals, info.decimals);
        CellValue buyVol4Price = QuoteFormatUtils.buildPriceItemWithTheme(
                context, info.bidPrices[3], baseClose, info.decimals, info.decimals);
        CellValue buyVol3Price = QuoteFormatUtils.buildPriceItemWithTheme(
                context, info.bidPrices[2], baseClose, info.decimals, info.decimals);
        CellValue buyVol2Price = QuoteFormatUtils.buildPriceItemWithTheme(
                context, info.bidPrices[1], baseClose, info.decimals, info.decimals);
        CellValue buyVol1Price = QuoteFormatUtils.buildPriceItemWithTheme(
                context, info.bidPrices[0], baseClose, info.decimals, info.decimals);
        CellValue sellVol1Price = QuoteFormatUtils.buildPriceItemWithTheme(
                context, info.askPrices[0], baseClose, info.decimals, info.decimals);
        CellValue sellVol2Price = QuoteFormatUtils.buildPriceItemWithTheme(
                context, info.askPrices[1], baseClose, info.decimals, info.decimals);
        CellValue sellVol3Price = QuoteFormatUtils.buildPriceItemWithTheme(
                context, info.askPrices[2], baseClose, info.decimals, info.decimals);
        CellValue sellVol4Price = QuoteFormatUtils.buildPriceItemWithTheme(
                context, info.askPrices[3], baseClose, info.decimals, info.decimals);
        CellValue sellVol5Price = QuoteFormatUtils.buildPriceItemWithTheme(
                context, info.askPrices[4], baseClose, info.decimals, info.decimals);
        // Rows are added with level one first, matching the order of the placeholder rows.
        rows.add(new DishRow("买一", buyVol1Price, buyVol1, "卖一", sellVol1Price, sellVol1));
        rows.add(new DishRow("买二", buyVol2Price, buyVol2, "卖二", sellVol2Price, sellVol2));
        rows.add(new DishRow("买三", buyVol3Price, buyVol3, "卖三", sellVol3Price, sellVol3));
        rows.add(new DishRow("买四", buyVol4Price, buyVol4, "卖四", sellVol4Price, sellVol4));
        rows.add(new DishRow("买五", buyVol5Price, buyVol5, "卖五", sellVol5Price, sellVol5));
        // The separator must stay at index 5, because the adapter hides and colours position 5.
        rows.add(new DishRow("", null, null, "", null, null));
        // 涨停 跌停
        CellValue upPrice = QuoteFormatUtils.buildPriceItemWithTheme(
                context, info.limitUpPrice, baseClose, info.decimals, info.decimals);
        CellValue downPrice = QuoteFormatUtils.buildPriceItemWithTheme(
                context, info.limitDownPrice, baseClose, info.decimals, info.decimals);
        if (hyInfo != null) {
            // 期权
            if ((hyInfo.orderDirection == 18 || hyInfo.orderDirection == 19)) {
                // Option statistics: intrinsic and time value use the quote's own decimals,
                // leverage uses 4 and 3, and the Greeks use 4 and 4.
                CellValue acvalue = QuoteFormatUtils.buildSignedValueItem(
                        context, info.intrinsicValue, info.decimals, info.decimals, false);
                CellValue exvalue = QuoteFormatUtils.buildSignedValueItem(
                        context, info.timeValue, info.decimals, info.decimals, false);
                CellValue zb = QuoteFormatUtils.buildSignedValueItem(
                        context, info.leverage, 4, 3, false);
                CellValue zbsj = QuoteFormatUtils.buildSignedValueItem(
                        context, info.realLeverage, 4, 3, true);
                CellValue deltic = QuoteFormatUtils.buildSignedValueItem(
                        context, info.delta, 4, 4, true);
                CellValue gama = QuoteFormatUtils.buildSignedValueItem(
                        context, info.gamma, 4, 4, true);
                CellValue vega = QuoteFormatUtils.buildSignedValueItem(
                        context, info.vega, 4, 4, true);
                CellValue theta = QuoteFormatUtils.buildSignedValueItem(
                        context, info.theta, 4, 4, true);
                CellValue rho = QuoteFormatUtils.buildSignedValueItem(
                        context, info.rho, 4, 4, true);
                // Open, high, low and both settlement prices are coloured against preSettle,
                // whatever baseClose is.
                CellValue open = QuoteFormatUtils.buildPriceItemWithTheme(
                        context, info.open, info.preSettle, info.decimals, info.decimals);
                CellValue high = QuoteFormatUtils.buildPriceItemWithTheme(
                        context, info.high, info.preSettle, info.decimals, info.decimals);
                CellValue low = QuoteFormatUtils.buildPriceItemWithTheme(
                        context, info.low, info.preSettle, info.decimals, info.decimals);
                CellValue reckon = QuoteFormatUtils.buildPriceItemWithTheme(
                        context, info.preSettle, info.preSettle, info.decimals, info.decimals);
                CellValue settl = QuoteFormatUtils.buildPriceItemWithTheme(
                        context, info.settlePrice, info.preSettle, info.decimals, info.decimals);
                // Remaining days come with their own text and colour from DateUtils.
                CellValue remind = DateUtils.getDaysLabel(context, info.remainingDays);
                CellValue vol2 = new CellValue(info.contractUnit + "股", ContextCompat.getColor(context, AppResources.ColorResources.ql_yellow));
                rows.add(new DishRow("内在价值", null, acvalue, "时间价值", null, exvalue));
                rows.add(new DishRow("杠杆", null, zb, "真实杠杆", null, zbsj));
                rows.add(new DishRow("DELTA", null, deltic, "GAMA", null, gama));
                rows.add(new DishRow("VEGA", null, vega, "THETA", null, theta));
                rows.add(new DishRow("RHO", null, rho, "开盘", null, open));
                rows.add(new DishRow("涨停", null, upPrice, "跌停", null, downPrice));
                rows.add(new DishRow("最高", null, high, "最低", null, low));
                rows.add(new DishRow("昨结", null, reckon, "今结", null, settl));
                rows.add(new DishRow("剩余", null, remind, "单位(股)", null, vol2));
            } else {
                // Outer and inner volumes use the per-lot unit and the same highlight colour as
                // the order-book volumes.
                CellValue swp = new CellValue(AmountFormatter.format(info.outerVolume, info.contractUnit.shortValue()), ContextCompat.getColor(context, AppResources.ColorResources.ql_yellow));
                CellValue npd = new CellValue(AmountFormatter.format(info.innerVolume, info.contractUnit.shortValue()), ContextCompat.getColor(context, AppResources.ColorResources.ql_yellow));
                CellValue cw = QuoteFormatUtils.buildPercentItem(
                        context, info.orderRatio, 2, 2);
                CellValue amp = QuoteFormatUtils.buildPercentItem(
                        context, info.amplitude, 2, 2);
                CellValue pe = QuoteFormatUtils.buildSignedValueItem(
                        context, info.peRatio, 4, 4, true);
                CellValue pnv = QuoteFormatUtils.buildSignedValueItem(
                        context, info.pbRatio, 4, 2, false);
                // After a quote, stock markets show four statistics rows, 10 rows in all, while
                // options show nine, 15 in all.
                rows.add(new DishRow("涨停", null, upPrice, "跌停", null, downPrice));
                rows.add(new DishRow("外盘", null, swp, "内盘", null, npd));
                rows.add(new DishRow("委比", null, cw, "振幅", null, amp));
                rows.add(new DishRow("市盈", null, pe, "市净", null, pnv));
            }
        }
        // The adapter's data is swapped for the rebuilt rows, which rebinds the price listeners
        // with the new prices.
        adapter.replaceAll(rows);
        // The footer text is written only for option markets; for other markets it keeps its
        // earlier text.
        if (hyInfo != null && (hyInfo.orderDirection == 18 || hyInfo.orderDirection == 19)) {
            String state = "状态:  " + QuoteFormatUtils.getTradeStatusText(info.tradeStatus) + "    " + QuoteFormatUtils.getPositionLimitText(info.tradeStatus);
            footerView.setText(state);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Casts the host activity, so this fragment must live in QLGFSubMainActivity.
        QLGFSubMainActivity activity = ((QLGFSubMainActivity) getActivity());
        DebugLog.logDebug(TAG, "checkId:" + activity.checkId);
        // It subscribes only when the host's checkId is 1 and the fragment is not hidden.
        if (activity.checkId == 1) {
            if (!isHidden()) {
                subscribeQuote(loadHyInfo());
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Resubscribes each time the fragment is shown again.
        if (!hidden) {
            subscribeQuote(loadHyInfo());
        }
    }

    private OrderStatusInfo loadHyInfo() {
        // The stored JSON is parsed again on every call, so a change to "hyinfo" shows up in the
        // next redraw; a missing or empty string gives null.
        String hyinfo = app.spUtils.getString("hyinfo");
        return TextUtils.isEmpty(hyinfo) ? null : new Gson().fromJson(hyinfo, OrderStatusInfo.class);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Both buttons send a user who is not logged in to the login screen with request code 1
        // and from_which_page 2.
        if (id == AppResources.ViewIdResources.tv_trade) {
            if (!app.isTradeLogin) {
                Intent intent = new Intent(context, LoginForQQActivity.class);
                intent.putExtra("from_which_page", 2);
                startActivityForResult(intent, 1);
            } else {
                Intent intent = new Intent(context, TradeQqActivity.class);
                startActivity(intent);
            }
        } else if (id == AppResources.ViewIdResources.tv_quick) {
            if (!app.isTradeLogin) {
                Intent intent = new Intent(context, LoginForQQActivity.class);
                intent.putExtra("from_which_page", 2);
                startActivityForResult(intent, 1);
            } else {
                // The quick action posts lastQuote on EventBus with index 4; before the first
                // quote the posted value is null.
                IndexedValue indexedValue = new IndexedValue();
                indexedValue.setValue(lastQuote);
                indexedValue.setIndex(4);
                EventBus.getDefault().post(indexedValue);
            }
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // It subscribes only when the page becomes visible, the host's checkId is 1, the drawer is
        // closed and the fragment is not hidden.
        if (isVisibleToUser) {
            // This can run before the fragment is attached, so a null activity skips the
            // subscription.
            if(getActivity()==null){
                return;
            }
            QLGFSubMainActivity activity = ((QLGFSubMainActivity) getActivity());
            DebugLog.logDebug(TAG, "setUserVisibleHint=checkId:" + activity.checkId);
            if (activity.checkId == 1 && !activity.drawerOpen) {
                if (!isHidden() ) {
                    subscribeQuote(loadHyInfo());
                }
            }
        }
        // The base method is called last, after any subscription has been made.
        super.setUserVisibleHint(isVisibleToUser);
    }

    // Forwards events with arg1 == 10 to handleMessage2 on the main thread
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TradeEvent event) {
        // prepare is called before the getters are read.
        event.prepare();
        int what = event.getWhat();
        int arg1 = event.getArg1();
        int arg2 = event.getArg2();
        // Events with any other arg1 are ignored, matching the filter in handleMessage2.
        if (arg1 == 10) {
            // A new Message carries the event's fields into the same path as handler replies, and
            // handleMessage2 runs synchronously on the main thread.
            Message message = new Message();
            message.arg1 = arg1;
            message.arg2 = arg2;
            message.obj = event.getData();
            message.what = what;
            handleMessage2(message);
        }
    }
}
