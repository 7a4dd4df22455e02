/*
 * Shows a live quote panel for the instrument whose order details are cached as JSON: a header
 * with the current price, change, change percent and six name/value cells, and a list of bid/ask
 * rows followed by detail rows. initData reads the cached OrderStatusInfo and fills the list with
 * placeholder rows. When the fragment becomes visible, requestQuote registers the fragment's
 * handler with app.mHqNet and sends the quote command. handleMessage2 passes each StockInfo
 * message to showHeader and showDetail, which replace the placeholders with formatted values.
 * setupAdapter uses listView and footerView, so initView must run before initData, and showDetail
 * needs the adapter and rows that only setupAdapter creates.
 */
package com.sellalia.fragment;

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
import com.sellalia.AppResources.ColorResources;
import com.sellalia.AppResources.DrawableIconResources;
import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.activity.SubMainActivity;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.adapter.MultiItemAdapter;
import com.sellalia.bean.CellValue;
import com.sellalia.bean.DishRow;
import com.sellalia.bean.OrderStatusInfo;
import com.sellalia.bean.StockInfo;
import com.sellalia.protocol.QuoteRequests;
import com.sellalia.utils.AmountFormatter;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.QuoteFormatUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DishFragment extends BaseFragment {

    private static final String TAG = DishFragment.class.getSimpleName();
    private RelativeLayout nowPriceLayout;
    /**
     * Header views: current price, absolute change and percent change. showHeader rewrites all
     * three on every quote message.
     */
    private TextView nowPriceView, changeView, changePercentView;
    /**
     * Six label/value pairs in the header. In the market 1 and 2 branch of showHeader, both labels
     * and values are written. In the other branch only values are written, so the labels keep
     * whatever the layout defines.
     */
    private TextView name1View, value1View, name2View, value2View, name3View, value3View, name4View, value4View,
            name5View, value5View, name6View, value6View;
    private ListView listView;
    /**
     * Created in setupAdapter, and only when initData finds cached order info. showDetail calls
     * replaceAll on it, so it stays null until that path has run.
     */
    private MultiItemAdapter<DishRow> adapter;
    /**
     * Shared row list. buildRows creates it with placeholder cells, and showDetail clears and
     * refills the same list on each update before passing it to replaceAll.
     */
    private List<DishRow> rows;
    /**
     * Footer attached below the list. Its text is set only for markets 18 and 19, and is never
     * cleared for other markets.
     */
    private TextView footerView;
    /**
     * True only when the ini flag HaveStock/isHave equals 1 and the market is 1 or 2. While it is
     * true, no price click listeners are attached to the header or to the five order-book rows.
     */
    private boolean hasStock = false;
    /**
     * Skin colors are read once in initView and reused for footer text, neutral values and the
     * separator row background.
     */
    private int textColorMain;
    private int dividerColor;

    public static DishFragment newInstance() {
        return new DishFragment();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView looks up every header and list view through rootView, so the inflated layout
        // must be stored here before initView runs.
        rootView = inflater.inflate(LayoutResources.ql_fragment_dish, container, false); //缓存界面
        return rootView;
    }

    @Override
    public void initView() {
        // The skin manager supplies the main text and divider colors. They are resolved here
        // rather than from the context.
        textColorMain = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(ColorResources.ql_text_main);
        dividerColor = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(ColorResources.ql_divider);
        nowPriceView = (TextView) rootView.findViewById(ViewIdResources.tv_nowPrice);
        changeView = (TextView) rootView.findViewById(ViewIdResources.tv_zd);
        changePercentView = (TextView) rootView.findViewById(ViewIdResources.tv_zf);
        nowPriceLayout = (RelativeLayout) rootView.findViewById(ViewIdResources.ll_nowPrice);
        name1View = (TextView) rootView.findViewById(ViewIdResources.tv_name1);
        value1View = (TextView) rootView.findViewById(ViewIdResources.tv_value1);
        name2View = (TextView) rootView.findViewById(ViewIdResources.tv_name2);
        value2View = (TextView) rootView.findViewById(ViewIdResources.tv_value2);
        name3View = (TextView) rootView.findViewById(ViewIdResources.tv_name3);
        value3View = (TextView) rootView.findViewById(ViewIdResources.tv_value3);
        name4View = (TextView) rootView.findViewById(ViewIdResources.tv_name4);
        value4View = (TextView) rootView.findViewById(ViewIdResources.tv_value4);
        name5View = (TextView) rootView.findViewById(ViewIdResources.tv_name5);
        value5View = (TextView) rootView.findViewById(ViewIdResources.tv_value5);
        name6View = (TextView) rootView.findViewById(ViewIdResources.tv_name6);
        value6View = (TextView) rootView.findViewById(ViewIdResources.tv_value6);

        listView = (ListView) rootView.findViewById(ViewIdResources.listview);
        // The footer is built in code rather than inflated, so its padding and text color are set
        // by hand here.
        footerView = new TextView(context);
        footerView.setPadding(10, 10, 10, 10);
        footerView.setTextColor(textColorMain);
    }

    @Override
    public void initData() {
        // Without cached order info no rows or adapter are built, and the list stays empty until a
        // later call has info to work with.
        OrderStatusInfo hyInfo = getHyInfo();
        if (hyInfo != null) {
            DebugLog.logInfo(TAG, "期权标的/合约代码：" + hyInfo.stockCode + "市场：" + hyInfo.orderDirection);
            // Markets 1 and 2 select the preClose reference and the volume/amount header layout
            // throughout this class. All other markets use preSettle.
            boolean isStockMarket = (hyInfo.orderDirection == 1 || hyInfo.orderDirection == 2);
            // The ini value defaults to 0, so a missing section or key leaves hasStock false and
            // price taps enabled.
            if (app.getMIniFile().getInt("HaveStock", "isHave", 0) == 1 && isStockMarket) {
                hasStock = true;
            }
            // Builds placeholder rows and the adapter for this market, so the list has its final
            // labels before any quote arrives.
            setupAdapter(hyInfo.orderDirection);
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        DebugLog.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        // Messages 100 and 101 render identically; 100 also logs the contract unit. A message is
        // rendered only when arg1 is 10 and obj is a StockInfo. Anything else falls through
        // silently.
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 10) {
                    if (msg.obj instanceof StockInfo) {
                        StockInfo stockInfo = (StockInfo) msg.obj;
                        // Each of showHeader and showDetail rereads the cached order info, so both
                        // choose their reference price from the same market value.
                        showHeader(stockInfo);
                        showDetail(stockInfo);
                        DebugLog.logDebug(TAG, "每手股数:" + stockInfo.contractUnit);
                    }
                }
                break;
            case 101:
                if (msg.arg1 == 10) {
                    if (msg.obj instanceof StockInfo) {
                        StockInfo stockInfo = (StockInfo) msg.obj;
                        showHeader(stockInfo);
                        showDetail(stockInfo);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Rows 0 to 4 are the five bid/ask levels, and row 5 is a blank separator that convert hides
     * by position. The rest are label-only placeholders: seven rows for most markets and nine for
     * markets 18 and 19. Every cell is null, so convert draws "----" in a transparent color until
     * showDetail supplies values.
     */
    private void buildRows(int market) {
        rows = new ArrayList<>();
        rows.add(new DishRow("买一", null, null, "卖一", null, null));
        rows.add(new DishRow("买二", null, null, "卖二", null, null));
        rows.add(new DishRow("买三", null, null, "卖三", null, null));
        rows.add(new DishRow("买四", null, null, "卖四", null, null));
        rows.add(new DishRow("买五", null, null, "卖五", null, null));
        rows.add(new DishRow("", null, null, "", null, null));
        // Markets 18 and 19 get the option-style labels. Every other code, including 1 and 2, gets
        // the market-statistics labels.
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

    /**
     * Each row shows a left name, price and value, then a right name, price and value, in tv_1 to
     * tv_6. Detail rows leave the price cells null and put their figure in the value cell.
     */
    private void setupAdapter(final int market) {
        buildRows(market);
        adapter = new MultiItemAdapter<DishRow>(getActivity(), LayoutResources.ql_item_listview_dish) {
            @Override
            protected void convert(AdapterViewHolder holder, DishRow item) {
                // row 5 is the blank separator between the order book and the detail rows
                holder.findView(ViewIdResources.view1).setVisibility(holder.getPosition() == 5 ? View.GONE : View.VISIBLE);
                // Rows are recycled, so every visibility and background is set in both states on
                // each bind. Otherwise the separator's GONE state would leak into reused data
                // rows.
                holder.findView(ViewIdResources.view2).setVisibility(holder.getPosition() == 5 ? View.GONE : View.VISIBLE);
                holder.findView(ViewIdResources.view3).setVisibility(holder.getPosition() == 5 ? View.GONE : View.VISIBLE);
                holder.findView(ViewIdResources.tv_1).setVisibility(holder.getPosition() == 5 ? View.GONE : View.VISIBLE);
                holder.findView(ViewIdResources.tv_2).setVisibility(holder.getPosition() == 5 ? View.GONE : View.VISIBLE);
                holder.findView(ViewIdResources.tv_3).setVisibility(holder.getPosition() == 5 ? View.GONE : View.VISIBLE);
                holder.findView(ViewIdResources.tv_4).setVisibility(holder.getPosition() == 5 ? View.GONE : View.VISIBLE);
                holder.findView(ViewIdResources.tv_5).setVisibility(holder.getPosition() == 5 ? View.GONE : View.VISIBLE);
                holder.findView(ViewIdResources.tv_6).setVisibility(holder.getPosition() == 5 ? View.GONE : View.VISIBLE);
                // Only the separator row gets the divider color as its background. Every other row
                // is reset to transparent.
                holder.findView(ViewIdResources.ll_main).setBackgroundColor(holder.getPosition() == 5 ? dividerColor : Color.TRANSPARENT);
                // Only the five order-book rows become tappable, and only when hasStock is false.
                // Each listener carries the displayed price text, which the host activity receives
                // on tap.
                if (holder.getPosition() < 5 && !hasStock) {
                    if (item.leftPrice != null) {
                        holder.findView(ViewIdResources.linearLayout_1).setOnClickListener(new PriceClickListener(item.leftPrice.displayText));
                    }
                    if (item.rightPrice != null) {
                        holder.findView(ViewIdResources.linearLayout_2).setOnClickListener(new PriceClickListener(item.rightPrice.displayText));
                    }
                }

                // The separator row skips all text binding. Its cells are already GONE, so stale
                // text in a reused view is never shown.
                if (holder.getPosition() != 5) {
                    holder.setText2(ViewIdResources.tv_1, item.leftName);
                    TextView tv2 = (TextView) holder.findView(ViewIdResources.tv_2);
                    // A null cell shows "----" in transparent color, which leaves the column width
                    // in place while showing nothing. A non-null cell uses its value field as the
                    // text color.
                    tv2.setText(item.leftPrice == null ? "----" : item.leftPrice.displayText);
                    tv2.setTextColor(item.leftPrice == null ? Color.TRANSPARENT : item.leftPrice.value);

                    TextView tv3 = (TextView) holder.findView(ViewIdResources.tv_3);
                    tv3.setText(item.leftValue == null ? "----" : item.leftValue.displayText);
                    tv3.setTextColor(item.leftValue == null ? Color.TRANSPARENT : item.leftValue.value);

                    holder.setText2(ViewIdResources.tv_4, item.rightName);
                    TextView tv5 = (TextView) holder.findView(ViewIdResources.tv_5);
                    tv5.setText(item.rightPrice == null ? "----" : item.rightPrice.displayText);
                    tv5.setTextColor(item.rightPrice == null ? Color.TRANSPARENT : item.rightPrice.value);

                    TextView tv6 = (TextView) holder.findView(ViewIdResources.tv_6);
                    tv6.setText(item.rightValue == null ? "----" : item.rightValue.displayText);
                    tv6.setTextColor(item.rightValue == null ? Color.TRANSPARENT : item.rightValue.value);

                }
            }
        };
        // Removing the footer first keeps it from being added twice if setupAdapter runs again. It
        // is added before setAdapter, which older ListView versions require for footers.
        listView.removeFooterView(footerView);
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        // Loads the placeholder rows so the layout appears immediately with labels and blank
        // cells.
        adapter.addAll(rows);
    }

    /**
     * With no cached order info, no request is sent. The handler is set before the request so the
     * reply can reach this fragment's handler.
     */
    private void requestQuote(OrderStatusInfo hyInfo) {
        if (hyInfo == null) {
            return;
        }
        app.mHqNet.setHandler(handler);
        QuoteRequests.requestCmd10(app.mHqNet, hyInfo.orderDirection, hyInfo.stockCode);
    }

    /**
     * Returns early when the fragment is detached or the quote is null, because the color lookups
     * below need a live context.
     */
    private void showHeader(StockInfo stockInfo) {
        if (getActivity() == null || stockInfo == null) {
            return;
        }
        OrderStatusInfo hyInfo = getHyInfo();
        // Without cached info the market defaults to 1, so the header then uses preClose and the
        // volume/amount layout.
        byte market = hyInfo != null ? hyInfo.orderDirection : 1;
        // The reference price colors the current price, high and low. For example, with a previous
        // close of 1000 and a current price of 1010, the price is compared against 1000 rather
        // than against the previous settlement.
        int prevClose = market == 1 || market == 2 ? stockInfo.preClose : stockInfo.preSettle;

        // The returned cell supplies the text, the text color in value, and a sortOrder that picks
        // the arrow icon below.
        CellValue nowPriceCell = QuoteFormatUtils.buildPriceChangeItem(context, stockInfo.nowPrice, prevClose, stockInfo.decimals, stockInfo.decimals);
        nowPriceView.setText(nowPriceCell.displayText);
        nowPriceView.setTextColor(nowPriceCell.value);
        if (!hasStock) {
            nowPriceLayout.setOnClickListener(new PriceClickListener(nowPriceCell.displayText));
        }
        // sortOrder -2 draws the down icon and 0 draws the up icon. Any other value leaves
        // whichever icon was set by an earlier quote.
        switch (nowPriceCell.sortOrder) {
            case -2:
                nowPriceView.setCompoundDrawablesWithIntrinsicBounds(DrawableIconResources.down, 0, 0, 0);
                break;
            case 0:
                nowPriceView.setCompoundDrawablesWithIntrinsicBounds(DrawableIconResources.up, 0, 0, 0);
                break;
        }

        CellValue changeCell = QuoteFormatUtils.buildSignedValueItem(context, stockInfo.change, stockInfo.decimals, stockInfo.decimals, true);
        changeView.setText(changeCell.displayText);
        changeView.setTextColor(changeCell.value);

        // The change percent always uses two decimals, and a percent sign is appended through the
        // %% escape. A displayText of "1.23" becomes "1.23%".
        CellValue changePercentCell = QuoteFormatUtils.buildSignedValueItem(context, stockInfo.changePercent, 2, 2, true);
        changePercentView.setText(String.format(Locale.getDefault(), "%s%%", changePercentCell.displayText));
        changePercentView.setTextColor(changePercentCell.value);

        // Markets other than 1 and 2 show six option figures here. Both the count fields are
        // divided by contractUnit; for example, an openInterest of 25000 with a unit of 100 shows
        // "250".
        if (market != 1 && market != 2) {
            value1View.setText(DecimalUtils.formatFloatScaled((float) stockInfo.impliedVolatility, 2, 2));
            value2View.setText(String.valueOf(stockInfo.openInterest / stockInfo.contractUnit.shortValue()));
            value2View.setTextColor(ContextCompat.getColor(context, ColorResources.ql_yellow));
            value3View.setText(DecimalUtils.formatFloatScaled((float) stockInfo.strikePrice, stockInfo.decimals, stockInfo.decimals));
            value4View.setText(DecimalUtils.formatFloatScaled((float) stockInfo.premium, 2, 2));
            // The premium's sign picks the color: positive uses the up color, negative the down
            // color, and zero the main text color. The same three-way rule is applied to
            // premiumRate below.
            if (stockInfo.premium > 0) {
                value4View.setTextColor(ContextCompat.getColor(context, ColorResources.ql_price_up));
            } else if (stockInfo.premium < 0) {
                value4View.setTextColor(ContextCompat.getColor(context, ColorResources.ql_price_down));
            } else {
                value4View.setTextColor(textColorMain);
            }

            value5View.setText(String.valueOf(stockInfo.volume / stockInfo.contractUnit.shortValue()));
            value5View.setTextColor(ContextCompat.getColor(context, ColorResources.ql_yellow));
            value6View.setText(String.format("%s%%", DecimalUtils.formatFloatScaled((float) stockInfo.premiumRate, 2, 2)));
            if (stockInfo.premiumRate > 0) {
                value6View.setTextColor(ContextCompat.getColor(context, ColorResources.ql_price_up));
            } else if (stockInfo.premiumRate < 0) {
                value6View.setTextColor(ContextCompat.getColor(context, ColorResources.ql_price_down));
            } else {
                value6View.setTextColor(textColorMain);
            }
        } else {
            name1View.setText("总量");
            // The total volume is scaled by the contract unit inside AmountFormatter, the same
            // scaling showDetail applies to the order-book volumes.
            String totalVolume = AmountFormatter.format(stockInfo.volume, stockInfo.contractUnit.shortValue());
            value1View.setText(totalVolume);
            value1View.setTextColor(ContextCompat.getColor(context, ColorResources.ql_yellow));
            name2View.setText("量比");
            value2View.setText(DecimalUtils.formatFloatScaled((float) stockInfo.volumeRatio, 4, 4));
            name3View.setText("最高");
            value3View.setText(DecimalUtils.formatFloatScaled((float) stockInfo.high, stockInfo.decimals, stockInfo.decimals));
            // The high is colored against the same reference price as the current price, so a high
            // above prevClose shows in the up color.
            CellValue highCell = QuoteFormatUtils.buildPriceChangeItem(context, stockInfo.high, prevClose, stockInfo.decimals, stockInfo.decimals);
            value3View.setText(highCell.displayText);
            value3View.setTextColor(highCell.value);

            name4View.setText("金额");
            // The traded amount is passed with a fixed unit of 100 instead of the contract unit.
            String formatValue = AmountFormatter.format(stockInfo.amount, 100);
            value4View.setText(formatValue);
            name5View.setText("换手");
            // When the feed gives a turnover rate of 0, turnover is computed from volume against
            // floatShares. Otherwise the given rate is formatted with the instrument's decimals
            // and a percent sign.
            if (stockInfo.turnoverRate == 0) {
                value5View.setText(QuoteFormatUtils.formatRatioPercent(stockInfo.volume, stockInfo.floatShares));
            } else
                value5View.setText(String.format("%s%%", DecimalUtils.formatFloatScaled((float) stockInfo.turnoverRate, stockInfo.decimals, stockInfo.decimals)));
            name6View.setText("最低");
            CellValue lowCell = QuoteFormatUtils.buildPriceChangeItem(context, stockInfo.low, prevClose, stockInfo.decimals, stockInfo.decimals);
            value6View.setText(lowCell.displayText);
            value6View.setTextColor(lowCell.value);
        }
    }

    /**
     * Rebuilds every list row from the quote on each call instead of patching cells, so the row
     * count and labels follow the cached market each time.
     */
    private void showDetail(StockInfo stockInfo) {
        if (getActivity() == null || stockInfo == null) {
            return;
        }
        OrderStatusInfo hyInfo = getHyInfo();
        // With no cached info, isOption is false, so prices are compared against preClose.
        boolean isOption = hyInfo != null ? !(hyInfo.orderDirection == 1 || hyInfo.orderDirection == 2) : false;
        int prevClose = isOption ? stockInfo.preSettle : stockInfo.preClose;
        // Unboxes the contract unit once. All ten bid and ask volumes are scaled by it.
        short shortValue = stockInfo.contractUnit;

        int yellowValue = ContextCompat.getColor(context, ColorResources.ql_yellow);
        // The bid and ask volume and price arrays are read at indexes 0 to 4, so each must hold at
        // least five entries.
        CellValue buyVol1 = new CellValue(AmountFormatter.format(stockInfo.bidVolumes[0], shortValue), yellowValue);
        CellValue buyVol2 = new CellValue(AmountFormatter.format(stockInfo.bidVolumes[1], shortValue), yellowValue);
        CellValue buyVol3 = new CellValue(AmountFormatter.format(stockInfo.bidVolumes[2], shortValue), yellowValue);
        CellValue buyVol4 = new CellValue(AmountFormatter.format(stockInfo.bidVolumes[3], shortValue), yellowValue);
        CellValue buyVol5 = new CellValue(AmountFormatter.format(stockInfo.bidVolumes[4], shortValue), yellowValue);
        CellValue sellVol1 = new CellValue(AmountFormatter.format(stockInfo.askVolumes[0], shortValue), yellowValue);
        CellValue sellVol2 = new CellValue(AmountFormatter.format(stockInfo.askVolumes[1], shortValue), yellowValue);
        CellValue sellVol3 = new CellValue(AmountFormatter.format(stockInfo.askVolumes[2], shortValue), yellowValue);
        CellValue sellVol4 = new CellValue(AmountFormatter.format(stockInfo.askVolumes[3], shortValue), yellowValue);
        CellValue sellVol5 = new CellValue(AmountFormatter.format(stockInfo.askVolumes[4], shortValue), yellowValue);

        // Clearing the shared list is safe here because replaceAll below receives the same
        // refilled list.
        rows.clear();
        // Each bid and ask price is colored against prevClose. The limit-up and limit-down cells,
        // which both branches below use, are colored the same way.
        CellValue buyPrice1 = QuoteFormatUtils.buildPriceItemWithTheme(context, stockInfo.bidPrices[0], prevClose, stockInfo.decimals, stockInfo.decimals);
        CellValue buyPrice2 = QuoteFormatUtils.buildPriceItemWithTheme(context, stockInfo.bidPrices[1], prevClose, stockInfo.decimals, stockInfo.decimals);
        CellValue buyPrice3 = QuoteFormatUtils.buildPriceItemWithTheme(context, stockInfo.bidPrices[2], prevClose, stockInfo.decimals, stockInfo.decimals);
        CellValue buyPrice4 = QuoteFormatUtils.buildPriceItemWithTheme(context, stockInfo.bidPrices[3], prevClose, stockInfo.decimals, stockInfo.decimals);
        CellValue buyPrice5 = QuoteFormatUtils.buildPriceItemWithTheme(context, stockInfo.bidPrices[4], prevClose, stockInfo.decimals, stockInfo.decimals);
        CellValue sellPrice1 = QuoteFormatUtils.buildPriceItemWithTheme(context, stockInfo.askPrices[0], prevClose, stockInfo.decimals, stockInfo.decimals);
        CellValue sellPrice2 = QuoteFormatUtils.buildPriceItemWithTheme(context, stockInfo.askPrices[1], prevClose, stockInfo.decimals, stockInfo.decimals);
        CellValue sellPrice3 = QuoteFormatUtils.buildPriceItemWithTheme(context, stockInfo.askPrices[2], prevClose, stockInfo.decimals, stockInfo.decimals);
        CellValue sellPrice4 = QuoteFormatUtils.buildPriceItemWithTheme(context, stockInfo.askPrices[3], prevClose, stockInfo.decimals, stockInfo.decimals);
        CellValue sellPrice5 = QuoteFormatUtils.buildPriceItemWithTheme(context, stockInfo.askPrices[4], prevClose, stockInfo.decimals, stockInfo.decimals);
        CellValue upLimit = QuoteFormatUtils.buildPriceItemWithTheme(context, stockInfo.limitUp, prevClose, stockInfo.decimals, stockInfo.decimals);
        CellValue downLimit = QuoteFormatUtils.buildPriceItemWithTheme(context, stockInfo.limitDown, prevClose, stockInfo.decimals, stockInfo.decimals);
        rows.add(new DishRow("买一", buyPrice1, buyVol1, "卖一", sellPrice1, sellVol1));
        rows.add(new DishRow("买二", buyPrice2, buyVol2, "卖二", sellPrice2, sellVol2));
        rows.add(new DishRow("买三", buyPrice3, buyVol3, "卖三", sellPrice3, sellVol3));
        rows.add(new DishRow("买四", buyPrice4, buyVol4, "卖四", sellPrice4, sellVol4));
        rows.add(new DishRow("买五", buyPrice5, buyVol5, "卖五", sellPrice5, sellVol5));
        rows.add(new DishRow("", null, null, "", null, null));
        // With no cached info only the six order-book and separator rows are shown, and the footer
        // is left unchanged.
        if (hyInfo != null) {
            // This branch adds five detail rows: limits, outer/inner volume, the two premium
            // cells, order ratio/amplitude and the two valuation ratios.
            if (hyInfo.orderDirection != 18 && hyInfo.orderDirection != 19) {
                String outerVolStr = AmountFormatter.format(stockInfo.outerVolume, stockInfo.contractUnit.shortValue());
                CellValue outerVol = new CellValue(outerVolStr, ContextCompat.getColor(context, ColorResources.ql_yellow));   //ql_yellow

                String innerVolStr = AmountFormatter.format(stockInfo.innerVolume, stockInfo.contractUnit.shortValue());
                CellValue innerVol = new CellValue(innerVolStr, ContextCompat.getColor(context, ColorResources.ql_yellow)); //ql_yellow

                // Unlike a null cell, this fixed "----" cell is drawn in the visible main text
                // color.
                CellValue valueNull = new CellValue("----", textColorMain);
                // The premium is shown as String.valueOf of the raw field, without the decimal
                // formatting used elsewhere.
                CellValue value = new CellValue(String.valueOf(stockInfo.premium), textColorMain);
                CellValue weiBi = QuoteFormatUtils.buildPercentItem(context, stockInfo.orderRatio, 2, 2);
                CellValue zhenFu = QuoteFormatUtils.buildPercentItem(context, stockInfo.amplitude, 2, 2);
                // The two valuation ratios pass different digit arguments (4,4 versus 4,2) and
                // different final flags.
                CellValue shiYing = QuoteFormatUtils.buildSignedValueItem(context, stockInfo.peRatio, 4, 4, true);
                CellValue shiJing = QuoteFormatUtils.buildSignedValueItem(context, stockInfo.pbRatio, 4, 2, false);
                rows.add(new DishRow("涨停", null, upLimit, "跌停", null, downLimit));
                rows.add(new DishRow("外盘", null, outerVol, "内盘", null, innerVol));
                rows.add(new DishRow("模净", null, valueNull, "溢价", null, value));
                rows.add(new DishRow("委比", null, weiBi, "振幅", null, zhenFu));
                rows.add(new DishRow("市盈", null, shiYing, "市净", null, shiJing));

            } else {
                // This branch covers markets 18 and 19 and fills nine rows, matching the nine
                // placeholders buildRows creates for them.
                CellValue inValue = QuoteFormatUtils.buildSignedValueItem(context, stockInfo.intrinsicValue, stockInfo.decimals, stockInfo.decimals, false);
                CellValue timeValue = QuoteFormatUtils.buildSignedValueItem(context, stockInfo.timeValue, stockInfo.decimals, stockInfo.decimals, false);

                CellValue leverage = QuoteFormatUtils.buildSignedValueItem(context, stockInfo.leverage, 4, 3, false);
                CellValue actualLeverage = QuoteFormatUtils.buildSignedValueItem(context, stockInfo.realLeverage, 4, 3, true);

                CellValue delta = QuoteFormatUtils.buildSignedValueItem(context, stockInfo.delta, 4, 4, true);
                CellValue gama = QuoteFormatUtils.buildSignedValueItem(context, stockInfo.gamma, 4, 4, true);
                CellValue vega = QuoteFormatUtils.buildSignedValueItem(context, stockInfo.vega, 4, 4, true);
                CellValue theta = QuoteFormatUtils.buildSignedValueItem(context, stockInfo.theta, 4, 4, true);
                CellValue rho = QuoteFormatUtils.buildSignedValueItem(context, stockInfo.rho, 4, 4, true);

                // Open, high and low are colored against preSettle directly rather than against
                // the prevClose chosen above.
                CellValue open = QuoteFormatUtils.buildPriceItemWithTheme(context, stockInfo.open, stockInfo.preSettle, stockInfo.decimals, stockInfo.decimals);
                CellValue high = QuoteFormatUtils.buildPriceItemWithTheme(context, stockInfo.high, stockInfo.preSettle, stockInfo.decimals, stockInfo.decimals);
                CellValue low = QuoteFormatUtils.buildPriceItemWithTheme(context, stockInfo.low, stockInfo.preSettle, stockInfo.decimals, stockInfo.decimals);

                // preSettle is passed as both the value and the reference for the previous
                // settlement cell.
                CellValue yClose = QuoteFormatUtils.buildPriceItemWithTheme(context, stockInfo.preSettle, stockInfo.preSettle, stockInfo.decimals, stockInfo.decimals);
                CellValue close = QuoteFormatUtils.buildPriceItemWithTheme(context, stockInfo.settlePrice, stockInfo.preSettle, stockInfo.decimals, stockInfo.decimals);

                // DateUtils turns the remaining day count into a ready-made cell with text and
                // color.
                CellValue theRemaining = DateUtils.getDaysLabel(context, stockInfo.remainingDays);

                // The unit is shown as the contract unit followed by the share suffix. For
                // example, a unit of 10000 displays "10000股".
                CellValue unit = new CellValue(String.valueOf(stockInfo.contractUnit) + "股", ContextCompat.getColor(context, ColorResources.ql_yellow));

                rows.add(new DishRow("内在价值", null, inValue, "时间价值", null, timeValue));
                rows.add(new DishRow("杠杆", null, leverage, "真实杠杆", null, actualLeverage));
                rows.add(new DishRow("DELTA", null, delta, "GAMA", null, gama));
                rows.add(new DishRow("VEGA", null, vega, "THETA", null, theta));
                rows.add(new DishRow("RHO", null, rho, "开盘", null, open));
                rows.add(new DishRow("涨停", null, upLimit, "跌停", null, downLimit));
                rows.add(new DishRow("最高", null, high, "最低", null, low));
                rows.add(new DishRow("昨结", null, yClose, "今结", null, close));
                rows.add(new DishRow("剩余", null, theRemaining, "单位(股)", null, unit));
            }
        }
        // replaceAll hands the refilled list to the adapter, which rebinds each visible row
        // through convert.
        adapter.replaceAll(rows);
        // The footer shows the trade-status text and the position-limit text, both derived from
        // tradeStatus, only for markets 18 and 19.
        if (hyInfo != null && (hyInfo.orderDirection == 18 || hyInfo.orderDirection == 19)) {
            String footerText = "状态:  " + QuoteFormatUtils.getTradeStatusText(stockInfo.tradeStatus)
                    + "    " + QuoteFormatUtils.getPositionLimitText(stockInfo.tradeStatus);
            footerView.setText(footerText);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast assumes the host is SubMainActivity. A request is sent only when that
        // activity's checkedId is 1, its drawer is closed and this fragment is not hidden.
        SubMainActivity activity = (SubMainActivity) getActivity();
        DebugLog.logDebug(TAG, "checkId:" + activity.checkedId);
        if (activity.checkedId == 1 && !activity.drawerOpen && !isHidden()) {
            requestQuote(getHyInfo());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, a fresh quote is requested. This path does not
        // check checkedId or the drawer.
        if (!hidden) {
            requestQuote(getHyInfo());
        }
    }

    /**
     * Reads the cached JSON under "hyinfo" and parses it with a new Gson on every call.
     * TextUtils.isEmpty treats both null and "" as empty, and either case returns null.
     */
    private OrderStatusInfo getHyInfo() { //获取缓存的数据
        String json = app.spUtils.getString("hyinfo");
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, OrderStatusInfo.class);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Uses the same gating as onResume, so a pager that makes this page visible only triggers
        // a request on checkedId 1 with the drawer closed.
        if (isVisibleToUser) {
            if (getActivity() == null) {
                return;
            }
            SubMainActivity activity = (SubMainActivity) getActivity();
            DebugLog.logDebug(TAG, "setUserVisibleHint=checkId:" + activity.checkedId);
            if (activity.checkedId == 1 && !activity.drawerOpen && !isHidden()) {
                requestQuote(getHyInfo());
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Passes the tapped price text to SubMainActivity.selectDishTab. When the host is some other
     * activity, or the fragment is detached, the tap does nothing.
     */
    class PriceClickListener implements View.OnClickListener {

        final String code;

        public PriceClickListener(String code) {
            this.code = code;
        }

        @Override
        public void onClick(View view) {
            if (getActivity() instanceof SubMainActivity) {
                ((SubMainActivity) getActivity()).selectDishTab(code);
            }
        }

    }


}
