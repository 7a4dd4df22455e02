/*
 * Shows a landscape quote screen for one security, picked by the market byte and code taken from
 * the launching intent. Requests go out on the app's shared connections. Replies and pushes come
 * back through onHandleMessage, which onEvent also feeds, and fill the header, eight value cells,
 * the trend chart, the order book, the trade detail list and the K-line chart. A negative periodId
 * means trend mode and any other value means K-line mode. Tab clicks and the K-line view's
 * callback switch modes and save the chosen period to preferences. A watchlist toggle edits the
 * app's shared list and sends it to the server.
 */
package com.sellalia.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.AppResources;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.adapter.MultiItemAdapter;
import com.sellalia.bean.ChartSettings;
import com.sellalia.bean.DeliveryInfo;
import com.sellalia.bean.StockPriceBlock;
import com.sellalia.bean.QuoteSnapshot;
import com.sellalia.bean.OptionContract;
import com.sellalia.bean.ResultList;
import com.sellalia.bean.TableRow;
import com.sellalia.bean.StockInfo;
import com.sellalia.bean.CellValue;
import com.sellalia.bean.SecurityLimit;
import com.sellalia.bean.EntryList;
import com.sellalia.bean.VersionInfo;
import com.sellalia.bean.OrderStatusInfo;
import com.sellalia.bean.MarketSession;
import com.sellalia.bean.ItemGroup;
import com.sellalia.event.TradeEvent;
import com.sellalia.protocol.QuoteRequests;
import com.sellalia.utils.AmountFormatter;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.PrefsUtils;
import com.sellalia.utils.QuoteFormatUtils;
import com.sellalia.view.KLineFrameLayout;
import com.sellalia.view.MultiChoiceDialog;
import com.sellalia.view.TrendLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 横屏Activity(行情)
 */
public class LandscapeActivity extends BaseActivity {

    private static final String TAG = LandscapeActivity.class.getSimpleName();

    private TextView stockNameView;             // 股票名称
    private TextView stockCodeView;             // 股票代码
    private TextView priceView;                 // 股票价格
    private TextView changeView;                // 股票涨跌
    private TextView changePercentView;         // 股票涨跌百分比
    private ProgressBar loadingBar;

    /**
     * Eight value cells. For markets 1 and 2 their labels are left as the layout sets them. For
     * any other market, updateQuoteViews rewrites each label together with its value.
     */
    private TextView valueView1;
    private TextView valueView2;
    private TextView valueView3;
    private TextView valueView4;
    private TextView valueView5;
    private TextView valueView6;
    private TextView valueView7;
    private TextView valueView8;

    /**
     * Labels paired with valueView1 to valueView8 by number. Only the market 18 stock type 3
     * branch and the branch for other markets outside 1 and 2 set their text.
     */
    private TextView nameView1;
    private TextView nameView2;
    private TextView nameView3;
    private TextView nameView4;
    private TextView nameView5;
    private TextView nameView6;
    private TextView nameView7;
    private TextView nameView8;

    /**
     * Holds the K-line chart. It reports period and indicator picks through the listener set in
     * initListeners, and it draws from klineData serialised to JSON plus klineConfig.
     */
    private KLineFrameLayout klineView;
    private TextView trendTab;
    private TextView dayKLineTab;
    private TextView weekKLineTab;
    private TextView monthKLineTab;
    private TextView yearKLineTab;
    private TextView minuteKLineTab;
    /**
     * verticalTab and watchlistTab share tabClickListener but are not in periodTabs, so selectTab
     * never marks them selected.
     */
    private TextView verticalTab;
    private TextView watchlistTab;
    private TrendLayout trendView;              // 分时图

    private RadioGroup detailRadioGroup;
    private ListView buySellList;               // 买卖盘list
    private ListView detailList;                // 明细list

    private LinearLayout rightLayout;
    private LinearLayout trendContainer;
    private FrameLayout contentFrame;


    /**
     * Rebuilt from scratch on every non-empty trade detail reply.
     */
    private MultiItemAdapter<QuoteSnapshot> tradeAdapter;       // 明细适配器


    /**
     * Last StockInfo of request type 102 from a reply or a push; the detail list reads its
     * preClose or preSettle as the reference for colouring trade prices.
     */
    private StockInfo stockQuote;               //股票基本信息
    private byte market;                        //市场
    private String stockCode;                   //股票代码

    /**
     * Display configuration passed with every klineView.updateStockData call; replaced whenever an
     * arg1 16 ResultList arrives under either what value.
     */
    private ResultList klineConfig;             // K线配置

    /**
     * Period code read by requestKLine. toKLineType derives it from a chart position, and the
     * trend tab sets it to -1.
     */
    private int periodType = 1;                 // 默认周期
    /**
     * Position of the period inside the K-line view, 0 to 7. toTabIndex maps it to a tab, and a
     * negative value keeps the screen in trend mode on resume.
     */
    private int periodId = -1;                  //周期id
    /**
     * Indicator index handed to klineView only in onResume; onTargetSelected updates it.
     */
    private int targetId = 0;                   // 指标类型

    /**
     * Bars drawn by the chart. A K-line reply replaces the whole object, while configuration
     * replies and pushes swap only its items list for the copy stored in preferences.
     */
    private ItemGroup klineData = new ItemGroup();  // K线数据
    /**
     * Whether stockCode is in app.mZxStockInfos; it decides whether toggleWatchlist removes or
     * adds, and which label watchlistTab shows.
     */
    private boolean inWatchlist = false;        //是否加入自选股
    private int textMainColor;                  // 当前皮肤字体颜色
    /**
     * Decimal places for detail-list prices. It is copied from the stock info reply and stays 2
     * until one arrives.
     */
    private int decimalDigits = 2;              // 数据的小数位数
    private Rect tempRect;
    /**
     * Period tabs in index order: 0 trend, 1 day, 2 week, 3 month, 4 year, 5 minute. toTabIndex
     * results index into this list, so the add order in initViews fixes the meaning of each index.
     */
    private List<View> periodTabs = new ArrayList<>();
    /**
     * Working copy of the chart settings. Every period change loads it from preferences, sets
     * selectedIndex and defaultPeriodIndex, and writes it back.
     */
    private ChartSettings kLineSettings;
    /**
     * True only for markets 1 and 2. It is set in initExtra and read by the detail list to choose
     * the reference price and the volume colour.
     */
    private boolean indexMarket = false;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(AppResources.LayoutResources.ql_activity_landscape);
    }

    @Override
    protected void initViews() {

        // 股票基本信息
        stockNameView = (TextView) findViewById(AppResources.ViewIdResources.tv_zqmc);
        stockCodeView = (TextView) findViewById(AppResources.ViewIdResources.tv_zqdm);
        priceView = (TextView) findViewById(AppResources.ViewIdResources.tv_nowPrice);
        changeView = (TextView) findViewById(AppResources.ViewIdResources.tv_zd);
        changePercentView = (TextView) findViewById(AppResources.ViewIdResources.tv_zf);
        loadingBar = (ProgressBar) findViewById(AppResources.ViewIdResources.progressBar);

        // 具体数值
        valueView1 = (TextView) findViewById(AppResources.ViewIdResources.tv_value1);
        valueView2 = (TextView) findViewById(AppResources.ViewIdResources.tv_value2);
        valueView3 = (TextView) findViewById(AppResources.ViewIdResources.tv_value3);
        valueView4 = (TextView) findViewById(AppResources.ViewIdResources.tv_value4);
        valueView5 = (TextView) findViewById(AppResources.ViewIdResources.tv_value5);
        valueView6 = (TextView) findViewById(AppResources.ViewIdResources.tv_value6);
        valueView7 = (TextView) findViewById(AppResources.ViewIdResources.tv_value7);
        valueView8 = (TextView) findViewById(AppResources.ViewIdResources.tv_value8);

        // 名字
        nameView1 = (TextView) findViewById(AppResources.ViewIdResources.tv_name1);
        nameView2 = (TextView) findViewById(AppResources.ViewIdResources.tv_name2);
        nameView3 = (TextView) findViewById(AppResources.ViewIdResources.tv_name3);
        nameView4 = (TextView) findViewById(AppResources.ViewIdResources.tv_name4);
        nameView5 = (TextView) findViewById(AppResources.ViewIdResources.tv_name5);
        nameView6 = (TextView) findViewById(AppResources.ViewIdResources.tv_name6);
        nameView7 = (TextView) findViewById(AppResources.ViewIdResources.tv_name7);
        nameView8 = (TextView) findViewById(AppResources.ViewIdResources.tv_name8);

        klineView = (KLineFrameLayout) findViewById(AppResources.ViewIdResources.klineView);
        klineView.setSetingInvisible();

        // 周期选择
        trendTab = (TextView) findViewById(AppResources.ViewIdResources.tv_trend);
        dayKLineTab = (TextView) findViewById(AppResources.ViewIdResources.tv_kline_day);
        weekKLineTab = (TextView) findViewById(AppResources.ViewIdResources.tv_kline_week);
        monthKLineTab = (TextView) findViewById(AppResources.ViewIdResources.tv_kline_month);
        yearKLineTab = (TextView) findViewById(AppResources.ViewIdResources.tv_kline_year);
        minuteKLineTab = (TextView) findViewById(AppResources.ViewIdResources.tv_kline_minute);
        verticalTab = (TextView) findViewById(AppResources.ViewIdResources.tv_vertical);
        watchlistTab = (TextView) findViewById(AppResources.ViewIdResources.tv_zx);

        // 周期菜单
        periodTabs.add(trendTab);
        periodTabs.add(dayKLineTab);
        periodTabs.add(weekKLineTab);
        periodTabs.add(monthKLineTab);
        periodTabs.add(yearKLineTab);
        periodTabs.add(minuteKLineTab);

        // 分时图
        trendView = (TrendLayout) findViewById(AppResources.ViewIdResources.trendView);

        // 买卖盘明细
        detailRadioGroup = (RadioGroup) findViewById(AppResources.ViewIdResources.rg_details);
        buySellList = (ListView) findViewById(AppResources.ViewIdResources.lv_bs);
        detailList = (ListView) findViewById(AppResources.ViewIdResources.lv_detail);

        // 横屏的分时、K线和买卖盘及明细
        rightLayout = (LinearLayout) findViewById(AppResources.ViewIdResources.ll_rigth);
        trendContainer = (LinearLayout) findViewById(AppResources.ViewIdResources.ll_trendView);
        contentFrame = (FrameLayout) findViewById(AppResources.ViewIdResources.fl_content);

        ((RadioButton) detailRadioGroup.getChildAt(0)).setChecked(true);    // 设置买卖盘默认可见
        detailRadioGroup.setOnCheckedChangeListener(checkedChangeListener);

        // Skin text colour, read once and reused as the neutral colour for unchanged prices,
        // labels and flags.
        textMainColor = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main);
        tempRect = new Rect();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume points the main connection at this screen and asks for the basic quote
        // again. Its reply fills the header and order book and then triggers requestTradeDetail.
        initApp();
        // Sent on the second connection, mHqNet1, in both modes.
        requestMinuteTrend();

        // In K-line mode the view receives the saved indicator and period before requestKLine, so
        // the returned bars are drawn with them. In trend mode the chart data and trade detail are
        // fetched instead.
        if (periodId >= 0) {
            klineView.setTargetId(targetId);
            klineView.setPeriodId(periodId);
            requestKLine();
        } else {
            requestStockBook();
            requestTradeDetail();
        }
    }

    @Override
    protected void initData() {
        // 选择当前页面的周期选择按钮
        periodTabs.get(toTabIndex(periodId)).setSelected(true);

        // The order book panel stays hidden until updateOrderBook sees a stock type other than 1.
        rightLayout.setVisibility(View.GONE);

        // In K-line mode the chart replaces the trend container. In trend mode both visibilities
        // are left as the layout sets them.
        if (periodId >= 0) {
            klineView.setVisibility(View.VISIBLE);
            trendContainer.setVisibility(View.GONE);
        }

        // 判断是否已经添加自选股
        for (OrderStatusInfo info : app.mZxStockInfos) {
            if (TextUtils.equals(info.stockCode, stockCode)) {
                inWatchlist = true;
                watchlistTab.setText("删除自选");
                break;
            }
        }

    }

    @Override
    protected void initListeners() {

        // 设置K线事件监听
        klineView.setOnPeriodClickListerner(new KLineFrameLayout.PeriodClickListener() {
            @Override
            public void onPeriodSelected(int position) {
                // The view reports a position from 0 to 7, stored as periodId and converted to a
                // code. For example, position 5 gives code 2, and toTabIndex maps position 5 to
                // tab 2.
                periodType = toKLineType(position);
                periodId = position;

                // The tab highlight is moved before requestKLine so it matches the period being
                // loaded.
                selectTab(periodTabs.get(toTabIndex(periodId)));
                requestKLine();

                // 保存到配置文件
                kLineSettings = loadKLineSettings();
                kLineSettings.selectedIndex = periodType;
                kLineSettings.defaultPeriodIndex = periodId;
                saveKLineSettings(kLineSettings);
            }

            @Override
            public void onTargetSelected(int position) {
                // Only stored here; klineView receives it on the next onResume.
                targetId = position;
            }
        });


        trendTab.setOnClickListener(tabClickListener);
        dayKLineTab.setOnClickListener(tabClickListener);
        weekKLineTab.setOnClickListener(tabClickListener);
        monthKLineTab.setOnClickListener(tabClickListener);
        yearKLineTab.setOnClickListener(tabClickListener);
        minuteKLineTab.setOnClickListener(tabClickListener);
        verticalTab.setOnClickListener(tabClickListener);
        watchlistTab.setOnClickListener(tabClickListener);
    }

    @Override
    protected void initExtra() {

        try {
            // All values come from a Bundle stored under the key bundle. If that Bundle is
            // missing, the catch logs the exception and the fields keep their defaults: trend
            // mode, code 1, market 0 and a null code.
            Bundle bundle = getIntent().getBundleExtra("bundle");
            market = bundle.getByte("market");
            stockCode = bundle.getString("zqdm");
            // Flags markets 1 and 2 once. The detail list then colours volume neutrally and
            // compares prices with preClose instead of preSettle.
            indexMarket = (market == 1 || market == 2) ? true : false;


            // A missing periodId key gives -1, which means trend mode. The code is derived from
            // the position: periodId 6 gives code 3, and -1 falls to the default code 1.
            periodId = bundle.getInt("periodId",-1);
            targetId = bundle.getInt("targetId");
            periodType = toKLineType(periodId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleMessage(Message message) {
        // what 101 is the pushed-message path and what 100 handles the rest. arg1 picks the
        // payload kind, and each branch checks the object's type before casting, so an object of
        // another type is ignored.
        DebugLog.logInfo(TAG, "what:" + message.what + " arg1:" + message.arg1);
        switch (message.what) {
            case 100:
                if (message.arg1 == 10) {
                    if (message.obj instanceof StockInfo) {
                        StockInfo stock = (StockInfo) message.obj;
                        // Only stock info of request type 102, the type initApp asks for, is used.
                        // Unlike the push path, this path also hands the stock to the K-line view
                        // and records its decimal count.
                        if (stock.requestType == 102) {
                            stockQuote = stock;
                            updateQuoteViews(stock);
                            trendView.setRealStock(stock);
                            updateOrderBook(stock);
                            klineView.setStockInfo(stock);
                            decimalDigits = stock.decimals;
                            // Each quote update asks for trade detail again, so the detail list
                            // refreshes along with the quote.
                            requestTradeDetail();
                        }
                    }
                } else if (message.arg1 == 14) {
                    if (message.obj instanceof StockPriceBlock) {
                        showTradeList(((StockPriceBlock) message.obj).snapshots);
                    }
                } else if (message.arg1 == 32) {
                    if (message.obj instanceof ItemGroup) {
                        klineData = (ItemGroup) message.obj;
                        // The group is stored whatever its count, but only a count of 32 hides the
                        // spinner and redraws the chart.
                        if (klineData.count == 32) {
                            loadingBar.setVisibility(View.GONE);
                            // The chart takes JSON, so the group is serialised with Gson on every
                            // redraw.
                            klineView.updateStockData(new Gson().toJson(klineData), klineConfig);
                        }
                    }
                } else if (message.arg1 == 33) {
                    if (message.obj instanceof EntryList) {
                        loadingBar.setVisibility(View.GONE);
                        EntryList stockTrendData = (EntryList) message.obj;
                        trendView.setTrendData(stockTrendData, market);
                    }
                } else if (message.arg1 == 53) {                                 // 保存自选股到本地
                    // Hides the spinner that toggleWatchlist shows, and stores the current
                    // watchlist as JSON under zx_data.
                    loadingBar.setVisibility(View.GONE);
                    app.spUtils.putString("zx_data", new Gson().toJson(app.mZxStockInfos));
                } else if (message.arg1 == 16) {
                    if (message.obj instanceof ResultList) {
                        // A configuration reply also loads any bars cached under k_linedata, so
                        // the chart is drawn before a fresh K-line reply arrives. With no cache,
                        // the current klineData is redrawn with the new configuration.
                        klineConfig = (ResultList) message.obj;

                        // 首先加载出本地数据
                        if (PrefsUtils.getInstance(this).contains("k_linedata")) {
                            klineData.items = new Gson().fromJson(PrefsUtils.getInstance(this)
                                    .getString("k_linedata"), ItemGroup.class).items;
                        }

                        // 更新K线及显示配置数据
                        klineView.updateStockData(new Gson().toJson(klineData), klineConfig);
                    }
                }
                break;
            case 101:
                // 处理推送过来的消息
                if (message.arg1 == 10) {
                    if (message.obj instanceof StockInfo) {
                        StockInfo stock = (StockInfo) message.obj;
                        if (stock.requestType == 102) {
                            // A push refreshes the header, trend and order book like a reply, but
                            // leaves klineView.setStockInfo and decimalDigits untouched.
                            stockQuote = stock;

                            updateQuoteViews(stock);
                            trendView.setRealStock(stock);
                            updateOrderBook(stock);
                            requestTradeDetail();
                        }
                    }
                } else if (message.arg1 == 32) {                // 推送的实时K线数据
                    if (message.obj instanceof ItemGroup) {
                        ItemGroup temp = (ItemGroup) message.obj;
                        // A single-bar push replaces the last bar. The cached list is reloaded,
                        // its final element is dropped and the pushed bar is appended, so 240
                        // cached bars stay 240 with a new last bar. The cache, not the in-memory
                        // list, is the base.
                        if (temp.count == 32) {

                            ItemGroup cached = new Gson().fromJson(PrefsUtils.getInstance(this)
                                    .getString("k_linedata"), ItemGroup.class);
                            // Gson returns null when nothing is stored under k_linedata, so in
                            // that case the push is ignored.
                            if (cached == null) {
                                break;
                            }
                            klineData.items = cached.items;
                            DebugLog.logInfo(TAG, "推送获取K线的最后一条数据并更新K线数据,size:" + temp.items.size());

                            if (temp != null && temp.items.size() == 1) {
                                if (klineData != null && klineData.items.size() > 0) {
                                    klineData.items.remove(klineData.items.size() - 1);
                                    klineData.items.add(temp.items.get(0));
                                    klineView.updateStockData(new Gson().toJson(klineData), klineConfig);
                                }
                            }
                        }
                    }
                } else if (message.arg1 == 16) {
                    if (message.obj instanceof ResultList) {
                        // Pushed configuration is only stored for the next redraw; the chart is
                        // not redrawn here.
                        klineConfig = (ResultList) message.obj;
                    }
                }
                break;
        }
    }

    /**
     * 显示明细
     */
    private void showTradeList(List<QuoteSnapshot> snapshots) {
        // A null or empty list leaves the previous adapter and rows in place.
        if (snapshots != null && snapshots.size() != 0) {
            List<QuoteSnapshot> temps = new ArrayList<>();
            for (QuoteSnapshot priceByCfg : snapshots) {
                temps.add(priceByCfg.copy());
            }

            // 这里是累加
            int pric = 0;
            int avgPric = 0;
            // price and preClosePrice are turned into running totals in list order. For example,
            // price fields 100, 5 and 3 become 100, 105 and 108. The summed price is then shown as
            // the time and the summed preClosePrice as the trade price.
            for (QuoteSnapshot tempCfg : temps) {
                pric += tempCfg.price;
                avgPric += tempCfg.preClosePrice;

                tempCfg.price = pric;
                tempCfg.preClosePrice = avgPric;
            }

            tradeAdapter = new MultiItemAdapter<QuoteSnapshot>(context, AppResources.LayoutResources.ql_trend_list_item, temps) {
                @Override
                public void convert(AdapterViewHolder holder, QuoteSnapshot quoteSnapshot) {

                    // 设置listView的高度
                    int itemHeight = (int) (contentFrame.getHeight() * 1f / snapshots.size() - 0.5);
                    // Rows share the frame height evenly. A 500 px frame with 10 snapshots gives
                    // 500 / 10 - 0.5 = 49.5, cast to 49, then minus 2 gives 47 px per row.
                    itemHeight = itemHeight - 2;
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, itemHeight);
                    holder.getConvertView().setLayoutParams(params);

                    // fullTimeFormat chooses between the long and short time format for the summed
                    // price field.
                    String timeDesc = quoteSnapshot.fullTimeFormat ? DateUtils.formatFullTime(quoteSnapshot.price) : DateUtils.formatShortTime(quoteSnapshot.price);
                    holder.setText2(AppResources.ViewIdResources.tv_item_sub_sell, timeDesc);
                    holder.setText2(AppResources.ViewIdResources.tv_item_sub_num, DecimalUtils.formatFloatScaled((float) quoteSnapshot.preClosePrice, decimalDigits, decimalDigits));
                    holder.setText2(AppResources.ViewIdResources.tv_item_sub_dj, quoteSnapshot.volume + "");

                    // 设置字体颜色
                    if (indexMarket) {
                        holder.setTextColor2(AppResources.ViewIdResources.tv_item_sub_dj, getResources().getColor(AppResources.ColorResources.ql_detail_title_text));
                    } else {
                        // For markets 1 and 2 the volume takes the detail-title colour. Otherwise
                        // innerOuterFlag 0 gives the up colour, 1 the down colour, and any other
                        // value the skin text colour.
                        if (quoteSnapshot.innerOuterFlag == 0) {
                            holder.setTextColor2(AppResources.ViewIdResources.tv_item_sub_dj, getResources().getColor(AppResources.ColorResources.ql_price_up));
                        } else if (quoteSnapshot.innerOuterFlag == 1) {
                            holder.setTextColor2(AppResources.ViewIdResources.tv_item_sub_dj, getResources().getColor(AppResources.ColorResources.ql_price_down));
                        } else {
                            holder.setTextColor2(AppResources.ViewIdResources.tv_item_sub_dj, textMainColor);
                        }
                    }

                    // 设置成交价字体颜色
                    int price = 0;
                    // The trade price is compared with preClose for markets 1 and 2 and with
                    // preSettle otherwise. For example, 1050 against a reference of 1000 takes the
                    // up colour, and an equal price takes the skin colour.
                    if (indexMarket) {
                        price = stockQuote.preClose;
                    } else {
                        price = stockQuote.preSettle;
                    }

                    if (quoteSnapshot.preClosePrice > price) {
                        holder.setTextColor2(AppResources.ViewIdResources.tv_item_sub_num, getResources().getColor(AppResources.ColorResources.ql_price_up));
                    } else if (quoteSnapshot.preClosePrice < price) {
                        holder.setTextColor2(AppResources.ViewIdResources.tv_item_sub_num, getResources().getColor(AppResources.ColorResources.ql_price_down));
                    } else {
                        holder.setTextColor2(AppResources.ViewIdResources.tv_item_sub_num, textMainColor);
                    }

                    holder.setTextColor2(AppResources.ViewIdResources.tv_item_sub_sell, textMainColor);
                }
            };

            detailList.setAdapter(tradeAdapter);
        }
    }

    /**
     * 初始化当前股票行情
     */
    private void initApp() {
        // Requests type 102, the only request type onHandleMessage accepts for StockInfo.
        app.mHqNet.setHandler(handler);
        QuoteRequests.requestCmd10Type(app.mHqNet, market, stockCode, 102);      // 请求股票基本信息
    }

    private void requestMinuteTrend() {
        // Contract type and status flag are both 1. This request uses mHqNet1, while the others in
        // this class use mHqNet.
        OptionContract stockParam = new OptionContract();
        stockParam.contractCode = stockCode;
        stockParam.marketCode = market;
        stockParam.contractType = 1;
        stockParam.statusFlag = 1;

        app.mHqNet1.setHandler(handler);
        QuoteRequests.requestCmd16(app.mHqNet1, stockParam);
    }

    /**
     * 获取K线数据
     */
    private void requestKLine() {
        // Shows the spinner, which the arg1 32 branch hides only when the group's count is 32.
        loadingBar.setVisibility(View.VISIBLE);
        MarketSession stockParam = new MarketSession();
        stockParam.marketName = stockCode;
        stockParam.marketCode = market;
        // Week, month and year use tradingFlag 1, like day, and differ only by sessionLength: 600,
        // 2500 and 30000. Any other code is sent as its own tradingFlag with 240; code 6, for
        // example, sends tradingFlag 6 and length 240.
        if (periodType == 2 || periodType == 3 || periodType == 12) {
            if (periodType == 2) {       //周线
                stockParam.sessionLength = 600;
            } else if (periodType == 3) {       //月线
                stockParam.sessionLength = 2500;
            } else if (periodType == 12) {      // 年线
                stockParam.sessionLength = 30000;
            }
            stockParam.tradingFlag = 1;
        } else {            // 其他
            stockParam.tradingFlag = (byte) periodType;
            stockParam.sessionLength = 240;     // 获取240条数据
        }

        app.mHqNet.setHandler(handler);
        QuoteRequests.requestCmd32(app.mHqNet, stockParam);
    }

    private void requestStockBook() {
        // The arg1 33 branch of onHandleMessage hides this spinner when an EntryList arrives.
        loadingBar.setVisibility(View.VISIBLE);
        SecurityLimit stockParam = new SecurityLimit();
        stockParam.securityCode = stockCode;
        stockParam.marketCode = market;
        stockParam.limitValue = 0;
        DebugLog.logInfo(TAG, "zqdm:" + stockCode + ",market:" + market);

        app.mHqNet.setHandler(handler);
        QuoteRequests.requestCmd33(app.mHqNet, stockParam);
    }

    /**
     * Called by onResume, the trend tab and every quote update, so detail requests repeat with
     * each pushed quote.
     */
    private void requestTradeDetail() {
        app.mHqNet.setHandler(handler);
        DeliveryInfo stockParam = new DeliveryInfo();
        stockParam.codeName = stockCode;
        stockParam.marketCode = market;
        stockParam.deliveryDays = 10;
        QuoteRequests.requestCmd14(app.mHqNet, stockParam);
    }

    /**
     * 更新行情信息显示
     */
    private void updateQuoteViews(StockInfo stock) {

        stockNameView.setText(stock.name);
        stockCodeView.setText(stock.code);

        // The reference price is preClose for markets 1 and 2 and for market 18 with stock type 3,
        // and preSettle otherwise. The same market test picks which cell layout follows.
        int preClose = 0;
        if (market == 1 || market == 2 || (market == 18 && stock.stockType == 3)) {
            preClose = stock.preClose;
        } else {
            preClose = stock.preSettle;
        }

        // 设置价格数值并更改显示颜色
        CellValue nowPrice = QuoteFormatUtils.buildPriceChangeItem(context, stock.nowPrice, preClose, stock.decimals, stock.decimals);
        priceView.setText(nowPrice.displayText);
        priceView.setTextColor(nowPrice.value);

        // 价格趋势
        switch (nowPrice.sortOrder) {
            // sortOrder from buildPriceChangeItem picks the arrow: -2 down, 0 up. Any other value
            // leaves the drawable that was already set.
            case -2:        // 下跌
                priceView.setCompoundDrawablesWithIntrinsicBounds(AppResources.DrawableIconResources.down, 0, 0, 0);
                break;
            case 0:         // 上涨
                priceView.setCompoundDrawablesWithIntrinsicBounds(AppResources.DrawableIconResources.up, 0, 0, 0);
                break;
            default:
                break;
        }

        // 涨跌
        CellValue diff = QuoteFormatUtils.buildSignedValueItem(context, stock.change, stock.decimals, stock.decimals, true);
        changeView.setText(diff.displayText);
        changeView.setTextColor(diff.value);

        // 涨跌百分比
        CellValue percentCell = QuoteFormatUtils.buildSignedValueItem(context, stock.changePercent, 2, 2, true);
        // changePercent is always shown with two decimals and a percent sign appended.
        changePercentView.setText(percentCell.displayText + "%");
        changePercentView.setTextColor(percentCell.value);

        if (market == 1 || market == 2) {      // 沪市、深证 单独处理
            // 最高
            CellValue highCell = QuoteFormatUtils.buildPriceChangeItem(context, stock.high, stock.preClose, stock.decimals, stock.decimals);
            // High and low are coloured against preClose, the reference these markets use.
            valueView1.setText(highCell.displayText);
            valueView1.setTextColor(highCell.value);

            // 最低
            CellValue lowCell = QuoteFormatUtils.buildPriceChangeItem(context, stock.low, stock.preClose, stock.decimals, stock.decimals);
            valueView2.setText(lowCell.displayText);
            valueView2.setTextColor(lowCell.value);

            // 开盘
            valueView3.setText(DecimalUtils.formatFloatScaled((float) stock.open, (int) stock.decimals, (int) stock.decimals));
            valueView3.setTextColor(cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main));

            String cjjeText;
            // When the turnover rate is zero, it is computed from volume and circulating shares by
            // formatRatioPercent; otherwise the supplied rate is formatted with the stock's
            // decimals.
            if (stock.turnoverRate == 0) {
                cjjeText = QuoteFormatUtils.formatRatioPercent(stock.volume, stock.circulatingShares);
            } else {
                cjjeText = DecimalUtils.formatFloatScaled((float) stock.turnoverRate, (int) stock.decimals, (int) stock.decimals) + "%";
            }
            valueView4.setText(cjjeText);
            valueView4.setTextColor(cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main));

            // 总量
            String zl = String.valueOf(stock.volume / stock.contractUnit.shortValue());
            // Volume is shown divided by the contract unit, so 12000 with a unit of 100 displays
            // 120.
            valueView5.setText(zl);
            valueView5.setTextColor(getResources().getColor(AppResources.ColorResources.ql_yellow));

            // 金额
            String amount = AmountFormatter.format(DecimalUtils.formatLongScaled(stock.amount, 2, 0), 1);
            valueView6.setText(amount);
            valueView6.setTextColor(cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main));

            // 外盘，内盘
            valueView7.setText(AmountFormatter.format(DecimalUtils.formatLongScaled(stock.outerVolume, 2, 0), 1));
            valueView8.setText(AmountFormatter.format(DecimalUtils.formatLongScaled(stock.innerVolume, 2, 0), 1));
            valueView7.setTextColor(cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main));
            valueView8.setTextColor(cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main));

        } else if (market == 18 && stock.stockType == 3) {

            // Every label in this branch is rewritten along with its value.
            nameView1.setText("金额");
            String amount = AmountFormatter.format(stock.amount, 100);
            valueView1.setText(amount);

            nameView2.setText("持仓");
            long cc = stock.openInterest / stock.contractUnit.shortValue();
            valueView2.setText(String.valueOf(cc));
            valueView2.setTextColor(getResources().getColor(AppResources.ColorResources.ql_yellow));

            nameView3.setText("总量");
            String zl = AmountFormatter.format(stock.volume, stock.contractUnit.shortValue());
            valueView3.setText(zl);
            valueView3.setTextColor(getResources().getColor(AppResources.ColorResources.ql_yellow));

            nameView4.setText("仓差");
            // Change in open interest: 5200 now against 5000 before shows 200.
            long cc1 = stock.openInterest - stock.preOpenInterest;
            valueView4.setText(String.valueOf(cc1));

            nameView5.setText("最高");
            valueView5.setText(DecimalUtils.formatFloatScaled((float) stock.high, (int) stock.decimals, (int) stock.decimals));

            nameView6.setText("最低");
            CellValue lowCell = QuoteFormatUtils.buildPriceChangeItem(context, stock.low, preClose, stock.decimals, stock.decimals);
            valueView6.setText(lowCell.displayText);

            // Open is compared with preSettle, while the low cell above uses the preClose chosen
            // earlier.
            CellValue openCell = QuoteFormatUtils.buildPriceChangeItem(context, stock.open, stock.preSettle, stock.decimals, stock.decimals);
            nameView7.setText("开盘");
            valueView7.setText(openCell.displayText);
            valueView7.setTextColor(cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main));

            CellValue avg = QuoteFormatUtils.buildPriceChangeItem(context, stock.change, stock.preClose, 4, 2);
            nameView8.setText("均价");
            valueView8.setText(avg.displayText);
            valueView8.setTextColor(cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main));

        } else {
            // Other markets show option measures. Premium and moneyness are coloured by sign:
            // positive up, negative down, zero neutral.
            nameView1.setText("隐波");
            valueView1.setText(DecimalUtils.formatFloatScaled((float) stock.impliedVolatility, 2, 2));
            valueView1.setTextColor(cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main));

            nameView2.setText("持仓");
            long cc = stock.openInterest / stock.contractUnit.shortValue();
            valueView2.setText(String.valueOf(cc));
            valueView2.setTextColor(getResources().getColor(AppResources.ColorResources.ql_yellow));

            nameView3.setText("理论");
            valueView3.setText(DecimalUtils.formatFloatScaled((float) stock.theoreticalPrice, (int) stock.decimals, (int) stock.decimals));
            valueView3.setTextColor(cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main));

            nameView4.setText("溢价");
            String str4 = DecimalUtils.formatFloatScaled((float) stock.premium, 2, 2);
            valueView4.setText(str4 + "");
            if (stock.premium > 0) {
                valueView4.setTextColor(getResources().getColor(AppResources.ColorResources.ql_price_up));
            } else if (stock.premium < 0) {
                valueView4.setTextColor(getResources().getColor(AppResources.ColorResources.ql_price_down));
            } else {
                valueView4.setTextColor(textMainColor);
            }

            nameView5.setText("总量");
            String zl = String.valueOf(stock.volume / stock.contractUnit.shortValue());
            valueView5.setText(zl);
            valueView5.setTextColor(getResources().getColor(AppResources.ColorResources.ql_yellow));

            nameView6.setText("虚实");
            valueView6.setText(DecimalUtils.formatFloatScaled((float) stock.moneyness, 2, 2) + "%");
            if (stock.moneyness > 0) {
                valueView6.setTextColor(getResources().getColor(AppResources.ColorResources.ql_price_up));
            } else if (stock.moneyness < 0) {
                valueView6.setTextColor(getResources().getColor(AppResources.ColorResources.ql_price_down));
            } else {
                valueView6.setTextColor(textMainColor);
            }

            nameView7.setText("内在");
            // Intrinsic value and leverage take their colour from the CellValue that
            // buildSignedValueItem returns. Unlike the header change cells, they are built with
            // false as the last argument.
            CellValue nzjz = QuoteFormatUtils.buildSignedValueItem(context, stock.intrinsicValue, stock.decimals, stock.decimals, false);
            valueView7.setText(nzjz.displayText);
            valueView7.setTextColor(nzjz.value);

            nameView8.setText("杠杆");
            CellValue gg = QuoteFormatUtils.buildSignedValueItem(context, stock.leverage, 4, 3, false);
            valueView8.setText(gg.displayText);
            valueView8.setTextColor(gg.value);
        }
    }

    /**
     * 周期选择点击事件处理
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 分时
            if (v.getId() == AppResources.ViewIdResources.tv_trend) {
                // periodType becomes -1 and the trend container is shown. periodId is not changed
                // here, and onResume picks its mode from periodId.
                selectTab(v);
                periodType = -1;

                klineView.setVisibility(View.GONE);
                trendContainer.setVisibility(View.VISIBLE);

                requestStockBook();
                requestTradeDetail();

            } // K线
            else if (v.getId() == AppResources.ViewIdResources.tv_kline_day) {
                selectTab(v);
                // Each K-line tab sets the code before requestKLine reads it, then moves the chart
                // to the matching position and saves both. The day code 1, for example, gives
                // position 4.
                periodType = 1;

                requestKLine();
                klineView.setPeriodId(toPeriodIndex(periodType));
                klineView.setVisibility(View.VISIBLE);
                trendContainer.setVisibility(View.GONE);

                // 保存到配置文件
                kLineSettings = loadKLineSettings();
                kLineSettings.selectedIndex = periodType;
                kLineSettings.defaultPeriodIndex = toPeriodIndex(periodType);
                saveKLineSettings(kLineSettings);
            } else if (v.getId() == AppResources.ViewIdResources.tv_kline_week) {
                selectTab(v);
                periodType = 2;

                requestKLine();
                klineView.setPeriodId(toPeriodIndex(periodType));
                klineView.setVisibility(View.VISIBLE);
                trendContainer.setVisibility(View.GONE);

                // 保存到配置文件
                kLineSettings = loadKLineSettings();
                kLineSettings.selectedIndex = periodType;
                kLineSettings.defaultPeriodIndex = toPeriodIndex(periodType);
                saveKLineSettings(kLineSettings);
            } else if (v.getId() == AppResources.ViewIdResources.tv_kline_month) {
                selectTab(v);
                periodType = 3;

                requestKLine();
                klineView.setPeriodId(toPeriodIndex(periodType));
                klineView.setVisibility(View.VISIBLE);
                trendContainer.setVisibility(View.GONE);

                // 保存到配置文件
                kLineSettings = loadKLineSettings();
                kLineSettings.selectedIndex = periodType;
                kLineSettings.defaultPeriodIndex = toPeriodIndex(periodType);
                saveKLineSettings(kLineSettings);
            } else if (v.getId() == AppResources.ViewIdResources.tv_kline_year) {
                selectTab(v);
                periodType = 12;

                requestKLine();
                klineView.setPeriodId(toPeriodIndex(periodType));
                klineView.setVisibility(View.VISIBLE);
                trendContainer.setVisibility(View.GONE);

                // 保存到配置文件
                kLineSettings = loadKLineSettings();
                kLineSettings.selectedIndex = periodType;
                kLineSettings.defaultPeriodIndex = toPeriodIndex(periodType);
                saveKLineSettings(kLineSettings);
            } else if (v.getId() == AppResources.ViewIdResources.tv_kline_minute) {
                // The minute tab is highlighted at once, but the period changes only when a choice
                // is made in the dialog.
                selectTab(v);

                // 显示分钟周期选择对话框
                String[] data = new String[]{"5分钟", "15分钟", "30分钟", "60分钟"};
                // The four choices have indexes 0 to 3, which are also chart positions;
                // toKLineType gives them codes 4, 6, 7 and 5.
                showPeriodDialog(data);

            } else if (v.getId() == AppResources.ViewIdResources.tv_vertical) {
                // 竖屏模式
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // Requests portrait orientation and then closes this screen.
                finish();
            } else if (v.getId() == AppResources.ViewIdResources.tv_zx) {
                // 切换自选
                toggleWatchlist();
            }
        }
    };

    /**
     * 更新买卖五档信息
     */
    private void updateOrderBook(StockInfo  stockInfo) {

        // Stock type 1 gets no order book, and the panel stays hidden. The reference price is
        // picked from stockInfo.market using the same 1-or-2 test.
        if (stockInfo.stockType != 1) {
            rightLayout.setVisibility(View.VISIBLE);

            int preValue = 0;
            if (stockInfo.market == 1 || stockInfo.market == 2) {
                preValue = stockInfo.preClose;
            } else {
                preValue = stockInfo.preSettle;
            }

            // 添加卖五和买五数据
            final List<TableRow> rows = new ArrayList<TableRow>();
            // Eleven rows: asks 5 down to 1, a blank divider row at index 5, then bids 1 to 5.
            // askPrices, bidPrices and both volume arrays need at least five entries. Volumes are
            // formatted with the contract unit.
            rows.add(new TableRow("卖5", QuoteFormatUtils.buildPriceChangeItem(context, stockInfo.askPrices[4], preValue, stockInfo.decimals, stockInfo.decimals), AmountFormatter.format(stockInfo.askVolumes[4], stockInfo.contractUnit.shortValue())));
            rows.add(new TableRow("卖4", QuoteFormatUtils.buildPriceChangeItem(context, stockInfo.askPrices[3], preValue, stockInfo.decimals, stockInfo.decimals), AmountFormatter.format(stockInfo.askVolumes[3], stockInfo.contractUnit.shortValue())));
            rows.add(new TableRow("卖3", QuoteFormatUtils.buildPriceChangeItem(context, stockInfo.askPrices[2], preValue, stockInfo.decimals, stockInfo.decimals), AmountFormatter.format(stockInfo.askVolumes[2], stockInfo.contractUnit.shortValue())));
            rows.add(new TableRow("卖2", QuoteFormatUtils.buildPriceChangeItem(context, stockInfo.askPrices[1], preValue, stockInfo.decimals, stockInfo.decimals), AmountFormatter.format(stockInfo.askVolumes[1], stockInfo.contractUnit.shortValue())));
            rows.add(new TableRow("卖1", QuoteFormatUtils.buildPriceChangeItem(context, stockInfo.askPrices[0], preValue, stockInfo.decimals, stockInfo.decimals), AmountFormatter.format(stockInfo.askVolumes[0], stockInfo.contractUnit.shortValue())));
            rows.add(new TableRow("", null, ""));
            rows.add(new TableRow("买1", QuoteFormatUtils.buildPriceChangeItem(context, stockInfo.bidPrices[0], preValue, stockInfo.decimals, stockInfo.decimals), AmountFormatter.format(stockInfo.bidVolumes[0], stockInfo.contractUnit.shortValue())));
            rows.add(new TableRow("买2", QuoteFormatUtils.buildPriceChangeItem(context, stockInfo.bidPrices[1], preValue, stockInfo.decimals, stockInfo.decimals), AmountFormatter.format(stockInfo.bidVolumes[1], stockInfo.contractUnit.shortValue())));
            rows.add(new TableRow("买3", QuoteFormatUtils.buildPriceChangeItem(context, stockInfo.bidPrices[2], preValue, stockInfo.decimals, stockInfo.decimals), AmountFormatter.format(stockInfo.bidVolumes[2], stockInfo.contractUnit.shortValue())));
            rows.add(new TableRow("买4", QuoteFormatUtils.buildPriceChangeItem(context, stockInfo.bidPrices[3], preValue, stockInfo.decimals, stockInfo.decimals), AmountFormatter.format(stockInfo.bidVolumes[3], stockInfo.contractUnit.shortValue())));
            rows.add(new TableRow("买5", QuoteFormatUtils.buildPriceChangeItem(context, stockInfo.bidPrices[4], preValue, stockInfo.decimals, stockInfo.decimals), AmountFormatter.format(stockInfo.bidVolumes[4], stockInfo.contractUnit.shortValue())));

            MultiItemAdapter<TableRow> adapter = new MultiItemAdapter<TableRow>(context, AppResources.LayoutResources.ql_trend_list_item, rows) {
                @Override
                public void convert(AdapterViewHolder holder, TableRow tableRow) {

                    float dividerHeight = DensityUtils.dp2px(LandscapeActivity.this, 4.0F);
                    // The ten real rows share the frame height minus the divider. A 500 px frame
                    // and a 12 px divider give (500 - 12) / 10 - 0.5 = 48.3, cast to 48, then
                    // minus 2 gives 46 px.
                    int itemHeight = (int) ((contentFrame.getHeight() - dividerHeight) * 1f / (rows.size() - 1) - 0.5);
                    itemHeight = itemHeight - 2;
                    if (holder.getPosition() == 5) {      // 如果是分割线则重新调整高度
                        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT, (int) dividerHeight);
                        holder.getConvertView().setLayoutParams(params);

                        // Only the divider shows in the blank row, and the row is sized to the 4
                        // dp divider height.
                        holder.setVisible(AppResources.ViewIdResources.divider, true);
                        holder.setVisible(AppResources.ViewIdResources.tv_item_sub_sell, false);
                        holder.setVisible(AppResources.ViewIdResources.tv_item_sub_num, false);
                        holder.setVisible(AppResources.ViewIdResources.tv_item_sub_dj, false);
                    } else {

                        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT, itemHeight);
                        holder.getConvertView().setLayoutParams(params);

                        holder.setText2(AppResources.ViewIdResources.tv_item_sub_sell, tableRow.title);

                        TextView priceView = (TextView) holder.findView(AppResources.ViewIdResources.tv_item_sub_num);
                        // A null value prints --- and leaves the colour unchanged.
                        priceView.setText(tableRow.value == null ? "---" : tableRow.value.displayText);
                        if (tableRow.value != null) priceView.setTextColor(tableRow.value.value);

                        TextView noView = (TextView) holder.findView(AppResources.ViewIdResources.tv_item_sub_dj);
                        // A unit of "0" shows ---- in grey, and a non-empty unit shows in gold. An
                        // empty unit sets no text or colour.
                        if (tableRow.unit.equals("0")) {
                            holder.setText2(AppResources.ViewIdResources.tv_item_sub_dj, "----");
                            noView.setTextColor(Color.GRAY);
                        } else if (!TextUtils.isEmpty(tableRow.unit)) {
                            holder.setText2(AppResources.ViewIdResources.tv_item_sub_dj, tableRow.unit);
                            noView.setTextColor(Color.rgb(200, 152, 53));
                        }

                        holder.setTextColor2(AppResources.ViewIdResources.tv_item_sub_sell, textMainColor);
                    }
                }
            };

            buySellList.setAdapter(adapter);
        }
    }

    /**
     * 接收tcp返回的消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TradeEvent tradeEvent) {

        // The event's what, arg1, arg2 and data are copied into a Message. Type 0 is forwarded
        // only with arg2 145 and type 1 only with arg2 146; any other combination is dropped. The
        // subscription runs on the main thread, so onHandleMessage can update views.
        int type = tradeEvent.getType();
        int transType = tradeEvent.getWhat();
        int arg1 = tradeEvent.getArg1();
        Object obj = tradeEvent.getData();
        Message msg = new Message();
        msg.arg1 = arg1;
        msg.arg2 = tradeEvent.getArg2();
        msg.obj = obj;
        msg.what = transType;

        DebugLog.logInfo(TAG, "onEvent--->type:" + type + "--->[" + transType + "," + arg1 + "]");

        switch (type) {
            case 0:
                if (tradeEvent.getArg2() == 145) {
                    onHandleMessage(msg);
                }
                break;
            case 1:
                if (tradeEvent.getArg2() == 146) {
                    onHandleMessage(msg);
                }
                break;
        }
    }


    /**
     * 详情监听事件
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Shows the list for the checked button and hides the other; any other id changes
            // nothing.
            if (checkedId == AppResources.ViewIdResources.rb_buysell) {
                buySellList.setVisibility(View.VISIBLE);
                detailList.setVisibility(View.GONE);

            } else if (checkedId == AppResources.ViewIdResources.rb_detail) {
                buySellList.setVisibility(View.GONE);
                detailList.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * 周期索引转K线周期
     */
    private int toKLineType(int position) {

        // Maps chart positions to period codes: 0 to 4, 1 to 6, 2 to 7, 3 to 5, 5 to 2, 6 to 3, 7
        // to 12. Position 4 and any other value, -1 included, give 1.
        int kLineType = 1;      // 默认是日线

        switch (position) {
            case 0:
                kLineType = 4;
                break;
            case 1:
                kLineType = 6;
                break;
            case 2:
                kLineType = 7;
                break;
            case 3:
                kLineType = 5;
                break;
            case 5:
                kLineType = 2;
                break;
            case 6:
                kLineType = 3;
                break;
            case 7:
                kLineType = 12;
                break;
        }

        return kLineType;
    }

    /**
     * 把周期转化为选择的tab索引
     */
    private int toTabIndex(int periodId) {

        // Positions 0 to 3 are the minute periods and map to tab 5. Positions 4 to 7 map to tabs 1
        // to 4. Anything else, -1 included, maps to the trend tab 0.
        int result = 0;                 // 默认是分时

        switch (periodId) {
            case 0:
                result = 5;
                break;
            case 1:
                result = 5;
                break;
            case 2:
                result = 5;
                break;
            case 3:
                result = 5;
                break;
            case 4:
                result = 1;
                break;
            case 5:
                result = 2;
                break;
            case 6:
                result = 3;
                break;
            case 7:
                result = 4;
                break;
        }

        return result;
    }

    /**
     * K线周期转化为周期索引
     */
    private int toPeriodIndex(int type) {

        // Reverses toKLineType: for each position p from 0 to 7, toPeriodIndex(toKLineType(p))
        // returns p. Code 4 and unknown codes both give 0.
        int result = 0;

        switch (type) {
            case 1:
                result = 4;
                break;
            case 2:
                result = 5;
                break;
            case 3:
                result = 6;
                break;
            case 5:
                result = 3;
                break;
            case 6:
                result = 1;
                break;
            case 7:
                result = 2;
                break;
            case 12:
                result = 7;
                break;
        }

        return result;
    }

    /**
     * 选中点击的tab
     */
    private void selectTab(View tab) {
        // Selects only the given tab. A view that is not in periodTabs leaves every period tab
        // deselected.
        for (View view : periodTabs) {
            if (view == tab) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
        }
    }

    /**
     * 切换自选股
     */
    private void toggleWatchlist() {
        DebugLog.logDebug(TAG, "是否已加入自选:" + inWatchlist);
        // The spinner stays up until the arg1 53 branch of onHandleMessage hides it.
        loadingBar.setVisibility(View.VISIBLE);

        // Flips the flag and label first, then edits app.mZxStockInfos. Removal drops the first
        // entry with this code and breaks at once. Adding appends an entry that carries the market
        // in orderDirection.
        if (inWatchlist) {
            inWatchlist = false;
            watchlistTab.setText("加入自选");

            for (OrderStatusInfo statusInfo : app.mZxStockInfos) {
                if (TextUtils.equals(statusInfo.stockCode, stockCode)) {
                    app.mZxStockInfos.remove(statusInfo);
                    break;
                }
            }
        } else {
            inWatchlist = true;
            watchlistTab.setText("删除自选");

            OrderStatusInfo info = new OrderStatusInfo();
            info.orderDirection = market;
            info.stockCode = stockCode;
            app.mZxStockInfos.add(info);
        }

        app.mHqNet.setHandler(handler);
        VersionInfo versionInfo = new VersionInfo();
        versionInfo.extraInfo = app.getZxCodeList();
        // A null or empty code list is sent as an empty string.
        if (TextUtils.isEmpty(versionInfo.extraInfo)) {
            versionInfo.extraInfo = "";
        }

        QuoteRequests.requestCurrentCmd(app.mHqNet, versionInfo);
    }

    /**
     * 加载K线界面配置
     */
    private ChartSettings loadKLineSettings() {
        // The settings JSON is stored under k_setingdata; Gson returns null when nothing is stored
        // there.
        return new Gson().fromJson(PrefsUtils.getInstance(context)
                .getString("k_setingdata"), ChartSettings.class);
    }

    /**
     * 保存K线界面配置
     */
    private void saveKLineSettings(ChartSettings kLineSettings) {
        // Replaces the whole stored settings entry with the JSON of the given object.
        PrefsUtils.getInstance(context).putString("k_setingdata", new Gson().toJson(kLineSettings));
    }

    /**
     * 分钟线周期选择对话框
     */
    private void showPeriodDialog(String[] textTables) {
        MultiChoiceDialog choiceDialog = new MultiChoiceDialog(this);
        choiceDialog.setDialogTitle("设置K线周期");
        choiceDialog.showSelection(textTables, new MultiChoiceDialog.ChoiceListener() {
            @Override
            public void onSelected(String text, int which) {
                // which, from 0 to 3, doubles as the chart position. The code is set before
                // requestKLine reads it; which 2, for example, gives code 7.
                periodType = toKLineType(which);

                // 请求对应的K线数据
                requestKLine();
                // The chart is moved to the chosen position, and the tab text takes the chosen
                // label.
                klineView.setPeriodId(which);
                klineView.setVisibility(View.VISIBLE);
                trendContainer.setVisibility(View.GONE);

                // 更改按钮文本
                minuteKLineTab.setText(text);

                // 保存到配置文件
                kLineSettings = loadKLineSettings();
                kLineSettings.selectedIndex = periodType;
                kLineSettings.defaultPeriodIndex = which;
                saveKLineSettings(kLineSettings);
            }
        });

        choiceDialog.show();
    }
}
