/*
 * Shows an option chain as a T-shaped quote board: contracts of type 0 (calls) fill the left pane,
 * type 1 (puts) the right, and a middle column lists items built from the whole chain. On a
 * visible resume it asks the shared quote connection for the underlying's quote (command 10) and
 * subscribes to the chain for the chosen expiry month (command 27). Replies come back through
 * handleMessage2, which either refreshes the header figures or replaces stockList and rebuilds all
 * three adapters. The three lists are kept vertically aligned in onScroll, driven by whichever
 * list was last touched, and the four horizontal scroll views are linked so header and body
 * columns move together. Tabs or the launching intent's visible_index decide which panes show, and
 * taps turn list positions back into chain entries that open SubMainActivity or go to a registered
 * listener. onPause ends the subscription and sets a flag that drops chain replies until the next
 * resume.
 */
package com.sellalia.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.AppResources;
import com.sellalia.AppResources.DrawableBackgroundResources;
import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.StyleResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.activity.SubMainActivity;
import com.sellalia.adapter.TxbjLeftAdapter;
import com.sellalia.adapter.TxbjMidAdapter;
import com.sellalia.adapter.TxbjRightAdapter;
import com.sellalia.bean.CellValue;
import com.sellalia.bean.OrderStatusInfo;
import com.sellalia.bean.PositionSummary;
import com.sellalia.bean.StockInfo;
import com.sellalia.bean.StockQuoteItem;
import com.sellalia.protocol.QuoteRequests;
import com.sellalia.utils.ColumnIconFactory;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.PrefsUtils;
import com.sellalia.utils.QuoteFormatUtils;
import com.sellalia.utils.SortUtils;
import com.sellalia.view.CustomListView;
import com.sellalia.view.TxbjHsclView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 期权报价-Txbj
 */
public class QLMTxbjFragment extends BaseFragment implements OnClickListener, OnScrollListener {


    private static final String TAG = QLMTxbjFragment.class.getSimpleName();

    /**
     * Underlying read from the intent's sub_index extra; it supplies the name, market, code and
     * the expiry months in codes. refreshStock does nothing while it is null.
     */
    private StockQuoteItem quoteItem;
    /**
     * Field ids from the saved field order. Its size is columnCount, it names the header cells, it
     * tells both side adapters which columns each row has, and it is sent with the chain request.
     */
    private List<Integer> months;

    /**
     * 表头
     */
    private LinearLayout leftTitleLayout;
    /**
     * Header rows that initData fills with column titles: the call header gets them in reverse
     * field order, the put header in stored order.
     */
    private LinearLayout rightTitleLayout;
    private TxbjMidAdapter midAdapter;
    private TxbjLeftAdapter leftAdapter;
    private TxbjRightAdapter rightAdapter;

    /**
     * 标题
     */
    private TextView titleText;            //标题
    private TextView monthText;            //选择月份
    private ImageView cursorView;            //指示器
    private LinearLayout contentLayout;
    private ProgressBar progressBar;
    private TextView upText;            //认沽
    private TextView downText;        //认购
    private TextView nameText;
    private TextView nowPriceText;
    private TextView changeText;        //涨跌
    private TextView changePercentText;
    private RadioGroup tabGroup;            //T型报价、认购期权、认沽期权

    /**
     * Horizontal scroll views, a header and a body for each side; initView groups them into
     * leftViews and rightViews and initSyncViews links all four.
     */
    private TxbjHsclView titleLeftView;
    private TxbjHsclView leftView;
    private TxbjHsclView titleRightView;
    private TxbjHsclView rightView;
    private final List<TxbjHsclView> leftViews = new ArrayList<>();
    private final List<TxbjHsclView> rightViews = new ArrayList<>();

    /**
     * Three vertical lists aligned row by row; the click handlers treat row n of the left list as
     * stockList entry 2n and row n of the right list as entry 2n + 1.
     */
    private CustomListView leftList;
    private CustomListView midList;
    private CustomListView rightList;

    /**
     * Pixel width of every data column, set by initColumnWidths from screen width and orientation;
     * header cells and both side adapters use it.
     */
    private int columnWidth;                //单元格宽度
    private PopupWindow monthPopup;
    /**
     * True until the first direct chain reply (kind 100) arrives; that reply reveals the table and
     * schedules message 1234.
     */
    private boolean firstLoad = true;            //第一次加载
    private int headerIndex = 0;
    /**
     * Latest chain as received, cleared and refilled on every chain reply; the click and strategy
     * handlers index straight into it.
     */
    private final CopyOnWriteArrayList<StockInfo> stockList = new CopyOnWriteArrayList<>();        //期权链
    /**
     * Width of one tab, which is also how far the indicator moves per tab step.
     */
    private int cursorWidth;                //指示器宽度
    private int columnCount;
    /**
     * Index into quoteItem.codes of the expiry being shown; 0 picks the first listed month.
     */
    private int monthIndex = 0;            //选择的月份

    /**
     * 滚动的像素
     */
    private int scrollOffset = 0;

    /**
     * 购
     */
    private final CopyOnWriteArrayList<SparseArray<CellValue>> callRows = new CopyOnWriteArrayList<>();

    /**
     * 沽
     */
    private final CopyOnWriteArrayList<SparseArray<CellValue>> putRows = new CopyOnWriteArrayList<>();

    /**
     * 中间列
     */
    private final CopyOnWriteArrayList<CellValue> midCells = new CopyOnWriteArrayList<>();

    /**
     * List last reported by onListTouched; only its scroll events are copied to the other two
     * lists.
     */
    private CustomListView scrollSource;
    /**
     * Underlying quote from the latest command 10 reply; the entry area opens its page only once
     * this is set.
     */
    private StockInfo selectedStock;

    private CopyOnWriteArrayList<ListView> listViews = new CopyOnWriteArrayList<>();

    /**
     * tab标题
     */
    private final String[] tabTitles = {"T型报价", "认购期权", "认沽期权"};
    /**
     * Checked tab and the indicator's current slot; starts on the T-shaped view.
     */
    private int tabIndex = 0;                //选择tab

    /**
     * Set when a new month is picked so the next direct chain reply scrolls to the marked row;
     * cleared after that scroll runs.
     */
    private boolean pendingScroll = false;

    /**
     * While true (between onPause and onResume) chain replies with arg1 27 are ignored.
     */
    private boolean paused = false;                //是否已暂停

    /**
     * 可见的分组
     */
    private int visibleIndex = -1;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView, which initView and initData search for every
        // widget.
        return rootView = inflater.inflate(LayoutResources.ql_fragment_txbj, container, false);
    }

    /**
     * Looks up widgets and wires listeners. The tabs are built before tabCheckedListener is
     * attached.
     */
    @Override
    public void initView() {
        ((TextView) rootView.findViewById(ViewIdResources.tv_back)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        titleText = (TextView) rootView.findViewById(ViewIdResources.tv_title);
        monthText = (TextView) rootView.findViewById(ViewIdResources.tv_month);
        LinearLayout rl_entry = (LinearLayout) rootView.findViewById(ViewIdResources.rl_entry);
        nowPriceText = (TextView) rootView.findViewById(ViewIdResources.tv_nowPrice);
        changeText = (TextView) rootView.findViewById(ViewIdResources.tv_zd);
        changePercentText = (TextView) rootView.findViewById(ViewIdResources.tv_fd);
        nameText = (TextView) rootView.findViewById(ViewIdResources.tv_name);
        contentLayout = (LinearLayout) rootView.findViewById(ViewIdResources.ll_content);
        progressBar = (ProgressBar) rootView.findViewById(ViewIdResources.progressBar);

        // Each side's header and body are collected in the same order, header at index 0 and body
        // at index 1, so the show/hide methods can walk both groups with one index.
        titleLeftView = (TxbjHsclView) rootView.findViewById(ViewIdResources.hscl_title_left);
        leftView = (TxbjHsclView) rootView.findViewById(ViewIdResources.hscl_left);
        leftViews.add(titleLeftView);
        leftViews.add(leftView);
        titleRightView = (TxbjHsclView) rootView.findViewById(ViewIdResources.hscl_title_right);
        rightView = (TxbjHsclView) rootView.findViewById(ViewIdResources.hscl_right);
        rightViews.add(titleRightView);
        rightViews.add(rightView);
        leftList = (CustomListView) rootView.findViewById(ViewIdResources.lv_left);
        midList = (CustomListView) rootView.findViewById(ViewIdResources.lv_mid);
        rightList = (CustomListView) rootView.findViewById(ViewIdResources.lv_right);

        // All three lists report to onScroll, which forwards only the touched list's position.
        leftList.setOnScrollListener(this);
        midList.setOnScrollListener(this);
        rightList.setOnScrollListener(this);

        leftTitleLayout = (LinearLayout) rootView.findViewById(ViewIdResources.ll_title_left);
        rightTitleLayout = (LinearLayout) rootView.findViewById(ViewIdResources.ll_title_right);

        monthText.setOnClickListener(this);
        rl_entry.setOnClickListener(this);
        // The long-press shortcut on the entry area is only added when the stored ini value is not
        // 1; a missing value reads as 0 and so enables it.
        final int isHave = app.getMIniFile().getInt("HaveStock", "isHave", 0);
        if (isHave != 1) {
            rl_entry.setOnLongClickListener(entryLongClickListener);
        }

        tabGroup = (RadioGroup) rootView.findViewById(ViewIdResources.rg_qqbd);
        cursorView = (ImageView) rootView.findViewById(ViewIdResources.cursor);
        upText = (TextView) rootView.findViewById(ViewIdResources.tv_rgu);
        downText = (TextView) rootView.findViewById(ViewIdResources.tv_rgou);

        buildTabs();
        tabGroup.setOnCheckedChangeListener(tabCheckedListener);
    }

    /**
     * Long press opens SubMainActivity for the underlying with sub_index 4, while a plain tap in
     * onClick uses 2. The event is consumed even when no quote has arrived yet.
     */
    private final OnLongClickListener entryLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (selectedStock != null) {
                openStockPage(false, 4, selectedStock);
            }
            return true;
        }
    };

    /**
     * 初始化列数宽度
     */
    private void initColumnWidths() {
        // Landscape fits 8 columns into the screen width less 100dp, four per side; portrait fits
        // 4, two per side. scrollOffset is the pixel distance that brings the last visible block
        // of columns into view: a 1080px portrait screen at density 3 gives (1080 - 300) / 4 =
        // 195px per column, and 6 columns give (6 - 2) * 195 = 780. Fewer columns than fit give a
        // negative offset. Other orientation values leave both fields as they were. columnCount
        // must already be set.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columnWidth = (screenWidth - (int) DensityUtils.dp2px(context, 100)) / 8;
            scrollOffset = (columnCount - 4) * columnWidth;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            columnWidth = (screenWidth - (int) DensityUtils.dp2px(context, 100)) / 4;
            scrollOffset = (columnCount - 2) * columnWidth;
        }
    }

    @Override
    public void initData() {
        // Order matters here: columnCount comes from months before initColumnWidths, and the
        // widths must exist before header cells, adapters and the scroll-sync setup use them.
        if (getActivity().getIntent() != null) {
            try {
                // Any visible_index of 0 or more hides the tab bar. Values 0, 3, 4, 9 and 10 show
                // only the put side, 1, 2, 5, 8 and 11 only the call side, and 6, 7, 12 and 13
                // keep both sides. The default of -1 keeps the tabbed view.
                visibleIndex = getActivity().getIntent().getIntExtra("visible_index", -1);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (visibleIndex >= 0) {
                rootView.findViewById(ViewIdResources.rl_tab).setVisibility(View.GONE);
            }
            switch (visibleIndex) {
                case 0:
                case 3:
                case 4:
                case 9:
                case 10:
                    showRightOnly();
                    break;
                case 1:
                case 2:
                case 5:
                case 8:
                case 11:
                    showLeftOnly();
                    break;
                default:
                    break;
            }
        }
        months = app.spUtils.getTxbjFieldOrder();
        columnCount = months.size();
        try {
            // A failed read is logged and leaves quoteItem null, which refreshStock then skips.
            quoteItem = (StockQuoteItem) getActivity().getIntent().getSerializableExtra("sub_index");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        initColumnWidths();
        //加载标题
        for (int i = columnCount - 1; i >= 0; i--) {
            TextView leftCell = new TextView(context);
            leftCell.setLayoutParams(new LayoutParams(columnWidth, LayoutParams.MATCH_PARENT));
            leftCell.setGravity(Gravity.CENTER);
            leftCell.setText(SortUtils.getFieldName(months.get(i)));
            leftCell.setTextColor(ContextCompat.getColor(context, AppResources.ColorResources.ql_txbj_subscribe_text));
            leftCell.setBackgroundColor(ContextCompat.getColor(context, AppResources.ColorResources.ql_txbj_subscribe_filed_bg));
            leftTitleLayout.addView(leftCell);
        }

        for (Integer counAt : months) {
            TextView rightCell = new TextView(context);
            rightCell.setLayoutParams(new LayoutParams(columnWidth, LayoutParams.MATCH_PARENT));
            rightCell.setGravity(Gravity.CENTER);
            rightCell.setText(SortUtils.getFieldName(counAt));
            rightCell.setTextColor(ContextCompat.getColor(context, AppResources.ColorResources.ql_txbj_put_text));
            rightCell.setBackgroundColor(ContextCompat.getColor(context, AppResources.ColorResources.ql_txbj_put_filed_bg));
            rightTitleLayout.addView(rightCell);
        }
        // Adapters take columnWidth, so they are made after initColumnWidths. Item click and long
        // click go only on the side lists; taps in the middle list go through the adapter's
        // strategy listeners.
        initAdapters();
        leftList.setAdapter(leftAdapter);
        midList.setAdapter(midAdapter);
        rightList.setAdapter(rightAdapter);
        leftList.setOnItemClickListener(itemClickListener);
        rightList.setOnItemClickListener(itemClickListener);
        leftList.setOnItemLongClickListener(itemLongClickListener);
        rightList.setOnItemLongClickListener(itemLongClickListener);
        // initSyncViews reads scrollOffset, which initColumnWidths has just set.
        initSyncViews();
        initTabIndicator();
    }

    /**
     * 生成Tab按钮
     */
    private void buildTabs() {
        // Each button's id is its tab index (0 to 2), so the checked id tabCheckedListener
        // receives is also the tab index. Every tab takes an equal share of the screen width.
        ColorStateList colorList = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColorStateList(AppResources.ColorResources.text_main_red_selector);
        int tabCount = tabTitles.length;
        for (int i = 0; i < tabCount; i++) {
            RadioButton radioButton = new RadioButton(context);
            radioButton.setId(i);
            radioButton.setButtonDrawable(android.R.color.transparent);
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setText(tabTitles[i]);
            radioButton.setTextColor(colorList);
            radioButton.setTextSize(16);
            tabGroup.addView(radioButton, screenWidth / tabCount, LayoutParams.MATCH_PARENT);
        }
        // Checking the starting tab here happens before initView attaches tabCheckedListener, so
        // no animation or pane switch runs for it.
        View selectedView = tabGroup.getChildAt(tabIndex);
        if (selectedView instanceof RadioButton) {
            ((RadioButton) selectedView).setChecked(true);
        }
    }

    /**
     * 初始化适配器
     */
    private void initAdapters() {
        // Both side adapters get the same field list and column width. The middle adapter's tap
        // handler depends on visibleIndex: 0 to 5 pick a single contract, 6 to 13 pick a pair, and
        // any other value, including the tabbed -1, leaves the middle rows without a strategy
        // handler.
        leftAdapter = new TxbjLeftAdapter(context, months, columnWidth);
        rightAdapter = new TxbjRightAdapter(context, months, columnWidth);
        midAdapter = new TxbjMidAdapter(context);

        switch (visibleIndex) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                midAdapter.setOnItemClickListener(strategyClickListener);
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                midAdapter.setOnItemClickListener(strategyPairClickListener);
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    /**
     * T标型
     */
    private void loadTData() {
        // Rebuilds the three row sets from stockList: the middle column from the whole chain, and
        // one cell array per contract on the side for its type (0 left, 1 right); entries of any
        // other type are skipped. The adapters then get the new sets, and the middle adapter also
        // gets visibleIndex and whether the data came from a push. An exception is logged and the
        // rebuild stops where it failed.
        try {
            midCells.clear();
            callRows.clear();
            putRows.clear();

            DebugLog.logInfo("T型列表NUM:" + stockList.size());
            midCells.addAll(QuoteFormatUtils.buildTickItems(context, stockList));
            for (StockInfo stock : stockList) {
                if (stock.optionType == 0) {
                    callRows.add(ColumnIconFactory.buildYellowIcons(context, stock, months));
                } else if (stock.optionType == 1) {
                    putRows.add(ColumnIconFactory.buildYellowIcons(context, stock, months));
                }
            }
            leftAdapter.setData(callRows);
            rightAdapter.setData(putRows);
            midAdapter.setData(midCells);
            midAdapter.setMode(visibleIndex, pushMode);
        } catch (Exception e) {
            DebugLog.logError(TAG, "loadTdata--->" + e.toString());
        }

    }

    @Override
    public void handleMessage2(Message msg) {
        // what 100 marks a direct reply and 101 a later push; arg1 names the command. Both handle
        // command 10 the same way, but only 100 runs the first-load reveal and the month-change
        // scroll.
        DebugLog.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 10) {
                    // Command 10 carries the underlying's quote; storing it updates the header
                    // figures and enables the entry area's tap and long press.
                    if (msg.obj instanceof StockInfo) { //现价
                        selectedStock = (StockInfo) msg.obj;
                        loadMidData(selectedStock);
                    }
                } else if (msg.arg1 == 27 && !paused && msg.obj instanceof PositionSummary) {
                    // false marks a direct reply; loadTData passes it on to the middle adapter.
                    pushMode = false;
                    PositionSummary positionList = (PositionSummary) msg.obj;
                    stockList.clear();
                    stockList.addAll(positionList.positions);
                    loadTData();
                    //刷新数据后滚动到标记行
                    if (pendingScroll) {
                        // Posted to run after this message is handled, once the adapters hold the
                        // new rows; the flag is cleared only when the scroll has run.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollToHighlight(stockList);
                                pendingScroll = false;
                            }
                        }, 5);
                    }
                    // Only the first chain reply swaps the progress bar for the table. The 1234
                    // message a second later, once the table has its size, scrolls the call panes
                    // to their right end.
                    if (firstLoad) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                contentLayout.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                scrollToHighlight(stockList);
                            }
                        }, 5);
                        firstLoad = false;
                        handler.sendEmptyMessageDelayed(1234, 1000);
                    }
                }
                break;
            case 1234:
                // Only the call side is moved here; the put side stays at its first column.
                titleLeftView.fullScroll(View.FOCUS_RIGHT);
                leftView.fullScroll(View.FOCUS_RIGHT);
                break;
            case 101:
                if (msg.arg1 == 10) {
                    if (msg.obj instanceof StockInfo) { //现价
                        selectedStock = (StockInfo) msg.obj;
                        loadMidData(selectedStock);
                    }
                } else if (msg.arg1 == 27 && !paused && msg.obj instanceof PositionSummary) { //期权数据 recv
                    // Pushes only replace the data. They neither reveal the table nor run a
                    // pending scroll.
                    pushMode = true;
                    PositionSummary obj = (PositionSummary) msg.obj;
                    stockList.clear();
                    stockList.addAll(obj.positions);
                    loadTData();
                }
                break;
        }
    }

    /**
     * 滚到标记为H的认购合约所在行
     *
     * @param optList 期权链
     */
    private void scrollToHighlight(List<StockInfo> optList) {
        // Selects the same row in all three lists for each call (type 0) marked 'H', placing it
        // about mid-screen. The list row is i / 2 because each row covers one pair of chain
        // entries. The visible row count is the list height over one measured middle row: an 800px
        // list, 60px rows and i = 20 give ceil(13.3) = 14 rows, so row 10 - 7 = 3 is placed at the
        // top. Results at or below 0 select the first row. The loop keeps going after a match, so
        // with several marked calls the last one decides.
        for (int i = 0; i < optList.size(); i++) {
            if (optList.get(i).optionType == 0 && optList.get(i).marker == 'H') {
                // A fresh middle row is built and measured unconstrained only to learn one row's
                // height; if the list has not been laid out its height is 0 and the visible count
                // is 0.
                View childView = midAdapter.getView(0, null, midList);
                childView.measure(0, 0);
                double visibleCount = Math.ceil((midList.getHeight() * 1.0) / childView.getMeasuredHeight());
                int listIdx = i / 2 - (int) visibleCount / 2;
                if (listIdx <= 0) {
                    midList.setSelection(0);
                    leftList.setSelection(0);
                    rightList.setSelection(0);
                } else {
                    midList.setSelection(listIdx);
                    leftList.setSelection(listIdx);
                    rightList.setSelection(listIdx);
                }
            }
        }
    }

    /**
     * Labels the screen with the underlying and current month, rebuilds the month popup from
     * quoteItem.codes, then requests the quote and subscribes to the chain.
     */
    private void refreshStock() {
        if (quoteItem != null) {
            titleText.setText(quoteItem.stockName);
            monthText.setText(DateUtils.getChineseMonth(quoteItem.codes.get(monthIndex)));
            buildMonthPopup();
            requestStockDetail();
            requestQuoteList(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before the requests so their chain replies are accepted; a hidden fragment only
        // clears the flag.
        paused = false;
        if (!isHidden()) {
            refreshStock();
        }
    }

    @Override
    public void onClick(View v) {
        // The month label toggles the popup; while it shows, the window is dimmed to 0.7 alpha,
        // which the popup's dismiss listener sets back to 1. monthPopup is only made in
        // refreshStock, so a visible resume with an underlying must have run first.
        if (v.getId() == ViewIdResources.tv_month) {
            if (monthPopup.isShowing()) {
                monthPopup.dismiss();
            } else {
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 0.7f;
                getActivity().getWindow().setAttributes(params);
                monthPopup.showAtLocation(tabGroup, Gravity.BOTTOM | Gravity.CENTER, 0, 50);
            }
        } else if (v.getId() == ViewIdResources.rl_entry) {
            // A tap on the entry area opens the underlying with sub_index 2 once a quote has
            // arrived.
            if (selectedStock != null) {
                openStockPage(false, 2, selectedStock);
            }
        }
    }

    /**
     * 姓名、现价
     *
     * @param current 行情数据
     */
    private void loadMidData(StockInfo current) {
        // Fills the header from a command 10 quote. The price cell is built from the price and
        // previous close, the change with the quote's decimals and the rate with 2 decimals, and
        // each view takes its text colour from the cell's value. The rate gets a percent sign
        // added, so a display text of +1.25 becomes +1.25%. The name comes from quoteItem, not the
        // quote. A failure is logged and the later fields keep their old text.
        try {
            //现价、涨跌、涨幅
            CellValue priceValue = QuoteFormatUtils.buildPriceChangeItem(context, current.nowPrice, current.preClose, current.decimals, current.decimals);
            nowPriceText.setText(priceValue.displayText);
            nowPriceText.setTextColor(priceValue.value);

            priceValue = QuoteFormatUtils.buildSignedValueItem(context, current.change, current.decimals, current.decimals, true);
            changeText.setText(priceValue.displayText);
            changeText.setTextColor(priceValue.value);

            priceValue = QuoteFormatUtils.buildSignedValueItem(context, current.changeRate, 2, 2, true);
            changePercentText.setText(String.format("%s%%", priceValue.displayText));
            changePercentText.setTextColor(priceValue.value);

            nameText.setText(quoteItem.stockName);
        } catch (Exception e) {
            DebugLog.logError(TAG, "loadMidData--->" + e.toString());
        }
    }

    /**
     * 月份PopupWindow
     */
    private void buildMonthPopup() {
        // Rebuilt on every refresh; an open popup is closed first so it does not stay on screen
        // once the field holds a new one. Each expiry in quoteItem.codes gets a row with a
        // listener holding its own index, and a 1dp divider goes between rows but not after the
        // last.
        if (monthPopup != null && monthPopup.isShowing()) {
            monthPopup.dismiss();
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundResource(DrawableBackgroundResources.bg_popwindow);
        int index = 0;
        for (Integer month : quoteItem.codes) {
            TextView item = new TextView(context);
            item.setPadding(0, 20, 0, 20);
            item.setGravity(Gravity.CENTER);
            item.setText(DateUtils.getChineseYearMonth(month));
            item.setTextSize(20);
            item.setTextColor(ContextCompat.getColor(context, android.R.color.black));
            item.setOnClickListener(new MonthClickListener(index));

            layout.addView(item);
            if (index < quoteItem.codes.size() - 1) {
                LinearLayout ll_divider = new LinearLayout(context);
                LinearLayout.LayoutParams ll_divider_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) DensityUtils.dp2px(context, 1));
                ll_divider_params.setMargins(10, 0, 10, 0);
                ll_divider.setLayoutParams(ll_divider_params);
                ll_divider.setBackgroundColor(ContextCompat.getColor(context, AppResources.ColorResources.ql_divider));
                layout.addView(ll_divider);
            }
            index++;
        }
        // The popup is 40dp narrower than the screen; outside touch and focus are on, with a
        // transparent background drawable.
        monthPopup = new PopupWindow(layout, screenWidth - (int) DensityUtils.dp2px(context, 40), LayoutParams.WRAP_CONTENT);
        monthPopup.setOutsideTouchable(true);
        monthPopup.setFocusable(true);
        monthPopup.setAnimationStyle(StyleResources.PopupAnimation);
        monthPopup.setBackgroundDrawable(new ColorDrawable(0));
        // Every way of closing the popup, including a month pick, runs this and undoes the dimming
        // from onClick.
        monthPopup.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1.0f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * PopupWindow每个月事件处理
     */
    private class MonthClickListener implements OnClickListener {

        /**
         * Position of this row's expiry in quoteItem.codes, fixed when the popup is built.
         */
        private final int index;

        public MonthClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // Clears the middle column's selection so no row stays selected across the month
            // change.
            if (midAdapter != null) {
                midAdapter.clearSelection();
            }
            QLMTxbjFragment.this.monthIndex = index;
            monthText.setText(DateUtils.getChineseMonth(quoteItem.codes.get(monthIndex)));
            if (monthPopup != null && monthPopup.isShowing()) {
                monthPopup.dismiss();
            }
            // The flag makes the next direct chain reply scroll to the marked row; the new request
            // subscribes for the chosen expiry.
            pendingScroll = true;
            requestQuoteList(true);
        }
    }

    /**
     * Scroll state is not used; alignment is done entirely in onScroll.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @SuppressLint("NewApi")
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only the list set by onListTouched drives alignment: its first visible position and that
        // row's top offset are copied to the other two lists. Their own scroll callbacks then fail
        // this check, so positions do not bounce back and forth. The top is 0 when the list has no
        // child views.
        if (view == scrollSource) {
            final int firstPosition = scrollSource.getFirstVisiblePosition();
            final int top = scrollSource.getChildAt(0) == null ? 0 : scrollSource.getChildAt(0).getTop();
            if (view == leftList) {
                midList.setSelectionFromTop(firstPosition, top);
                rightList.setSelectionFromTop(firstPosition, top);
            }
            if (view == midList) {
                leftList.setSelectionFromTop(firstPosition, top);
                rightList.setSelectionFromTop(firstPosition, top);
            }
            if (view == rightList) {
                // Other versions copy the position at once, as the left and middle lists do.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    //API 17 上通过handler延后同步
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            leftList.setSelectionFromTop(firstPosition, top);
                            midList.setSelectionFromTop(firstPosition, top);
                        }
                    });
                } else {
                    leftList.setSelectionFromTop(firstPosition, top);
                    midList.setSelectionFromTop(firstPosition, top);
                }
            }
        }
    }

    /**
     * 请求行情(命令10)
     */
    private void requestStockDetail() {
        // Points the shared quote connection's replies at this fragment's handler, then sends
        // command 10 for the underlying's market and code.
        byte marketCode = quoteItem.marketCode;
        String stockCode = quoteItem.stockCode;
        app.mHqNet.setHandler(handler);
        QuoteRequests.requestCmd10(app.mHqNet, marketCode, stockCode);
    }

    /**
     * 请求期权链
     *
     * @param isSubscribe 是否订阅
     */
    private void requestQuoteList(boolean isSubscribe) {
        // Clears the shared app.mStockInfos before every chain request. The expiry comes
        // from the chosen month, so monthIndex must be valid for quoteItem.codes.
        app.mStockInfos.clear();
        // A new request item copies market and code, starts at position 0 with count -1, and is
        // sent with the months field list. isSubscribe is true from refreshStock and month picks,
        // false from onPause.
        StockQuoteItem subscribeQuoteItem = new StockQuoteItem();
        subscribeQuoteItem.marketCode = quoteItem.marketCode;
        subscribeQuoteItem.stockCode = quoteItem.stockCode;
        subscribeQuoteItem.expiryDate = quoteItem.codes.get(monthIndex);
        subscribeQuoteItem.startPosition = 0;
        subscribeQuoteItem.requestCount = -1;
        app.mHqNet.setHandler(handler);
        QuoteRequests.requestCmd27(app.mHqNet, subscribeQuoteItem, months, isSubscribe);
    }

    /**
     * 初始化联动控件
     */
    private void initSyncViews() {
        // Each of the four scroll views gets both groups and scrollOffset; the boolean is true for
        // the call-side views and false for the put-side ones.
        titleLeftView.setSyncScrollViews(leftViews, rightViews, scrollOffset, true);//关联两边的控件
        leftView.setSyncScrollViews(leftViews, rightViews, scrollOffset, true);
        titleRightView.setSyncScrollViews(leftViews, rightViews, scrollOffset, false);
        rightView.setSyncScrollViews(leftViews, rightViews, scrollOffset, false);
    }


    /**
     * tab指示器初始化
     */
    private void initTabIndicator() {
        // 重置指示器长度
        cursorWidth = screenWidth / tabTitles.length;
        // Centres a 60dp-wide span in the first tab: with a 1080px screen at density 3 each tab is
        // 360px and the shift is (360 - 180) / 2 = 90px. Later moves are done by the animation in
        // tabCheckedListener.
        int offsetX = (int) ((cursorWidth - DensityUtils.dp2px(context, 60)) / 2);
        Matrix matrix = new Matrix();
        matrix.postTranslate(offsetX, 0);
        cursorView.setImageMatrix(matrix);
    }

    /**
     * TAB切换事件
     */
    private final OnCheckedChangeListener tabCheckedListener = new OnCheckedChangeListener() {
        // Animates the indicator from the old tab's slot to the new one, built from tabIndex
        // before it is updated; tab 0 to tab 2 with 360px tabs moves from 0 to 720px, and
        // fillAfter keeps it there. The pane switch then follows the new index.
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            // 移动指示器
            Animation animation = new TranslateAnimation(cursorWidth * tabIndex, cursorWidth * i, 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursorView.startAnimation(animation);
            tabIndex = i;
            switch (tabIndex) {
                case 0: //T型报价
                    showAllColumns();
                    break;
                case 1: //认购期权
                    showLeftOnly();
                    break;
                case 2: //认沽期权
                    showRightOnly();
                    break;
            }
        }
    };

    /**
     * 显示所有列表
     */
    private void showAllColumns() {
        // Shows both sides and posts the scrolls 5ms after the visibility change. The loop walks
        // both groups with one index, so each group must hold exactly the header and body added in
        // initView.
        upText.setVisibility(View.VISIBLE);
        downText.setVisibility(View.VISIBLE);

        for (int i = 0; i < rightViews.size(); i++) {
            rightViews.get(i).setVisibility(View.VISIBLE);
            leftViews.get(i).setVisibility(View.VISIBLE);
            final int position = i;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //左侧滚到末列，右侧回到首列
                    leftViews.get(position).smoothScrollTo(scrollOffset, 0);
                    rightViews.get(position).smoothScrollTo(0, 0);
                }
            }, 5);
        }
    }

    /**
     * 只显示左边的列表
     */
    private void showLeftOnly() {
        // Hides the put side and scrolls the call views to scrollOffset at once, whereas
        // showAllColumns posts its scrolls.
        upText.setVisibility(View.GONE);
        downText.setVisibility(View.VISIBLE);

        for (int i = 0; i < rightViews.size(); i++) {
            rightViews.get(i).setVisibility(View.GONE);
            leftViews.get(i).setVisibility(View.VISIBLE);
            leftViews.get(i).smoothScrollTo(scrollOffset, 0);
        }
    }

    /**
     * 只显示右边的列表
     */
    private void showRightOnly() {
        // Hides the call side and returns the put views to their first column at once.
        upText.setVisibility(View.VISIBLE);
        downText.setVisibility(View.GONE);

        for (int i = 0; i < rightViews.size(); i++) {
            rightViews.get(i).setVisibility(View.VISIBLE);
            leftViews.get(i).setVisibility(View.GONE);
            rightViews.get(i).smoothScrollTo(0, 0);
        }
    }

    /**
     * 打开SubMainActivity
     *
     * @param isOrder    是否写入认购/认沽类型
     * @param index      sub_index
     * @param selectInfo 选择的期权信息
     */
    private void openStockPage(boolean isOrder, int index, StockInfo selectInfo) {
        // Passes the contract to SubMainActivity through shared preferences: name, code and market
        // are copied into an OrderStatusInfo, saved as JSON under hyinfo, and the activity gets
        // only the sub_index number. With isOrder the type is also written, C for type 0 and P for
        // any other. The two branches differ only in that field and in which context builds the
        // intent.
        if (isOrder) {
            OrderStatusInfo orderInfo = new OrderStatusInfo();
            orderInfo.orderNo = selectInfo.name;
            orderInfo.stockCode = selectInfo.code;
            orderInfo.orderDirection = selectInfo.market;
            orderInfo.statusText = selectInfo.optionType == 0 ? "C" : "P";
            PrefsUtils.getInstance(context).putString("hyinfo", new Gson().toJson(orderInfo));
            Intent intent2 = new Intent(context, SubMainActivity.class);
            intent2.putExtra("sub_index", index);
            startActivity(intent2);
        } else {
            OrderStatusInfo orderInfo = new OrderStatusInfo();
            orderInfo.orderNo = selectInfo.name;
            orderInfo.stockCode = selectInfo.code;
            orderInfo.orderDirection = selectInfo.market;
            PrefsUtils.getInstance(context).putString("hyinfo", new Gson().toJson(orderInfo));
            Intent intent = new Intent(getActivity(), SubMainActivity.class);
            intent.putExtra("sub_index", index);
            startActivity(intent);
        }
    }

    private OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter type tells the side: row n of the call list is stockList entry 2n, of
            // the put list entry 2n + 1. A tap opens the contract with sub_index 2, a long press
            // below with 4.
            if (parent.getAdapter() instanceof TxbjLeftAdapter) {
                StockInfo selectInfo = stockList.get(position * 2);
                openStockPage(true, 2, selectInfo);
            } else if (parent.getAdapter() instanceof TxbjRightAdapter) {
                StockInfo selectInfo = stockList.get(position * 2 + 1);
                openStockPage(true, 2, selectInfo);
            }
        }
    };

    private OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent.getAdapter() instanceof TxbjLeftAdapter) {
                StockInfo selectInfo = stockList.get(position * 2);
                openStockPage(true, 4, selectInfo);
            } else if (parent.getAdapter() instanceof TxbjRightAdapter) {
                StockInfo selectInfo = stockList.get(position * 2 + 1);
                openStockPage(true, 4, selectInfo);
            }
            // Returning true stops a long press from also counting as a tap.
            return true;
        }
    };

    /**
     * 设置滚动源
     */
    public void onListTouched(CustomListView scrollSource) {
        // Whichever list is passed here becomes the only one onScroll follows until another is
        // reported.
        this.scrollSource = scrollSource;
    }


    /**
     * 策略点击事件处理
     */
    private final TxbjMidAdapter.OnStrategyClickListener strategyClickListener = new TxbjMidAdapter.OnStrategyClickListener() {
        @Override
        public void onStrategyClick(int position) {
            // Maps the middle row back to one contract by visibleIndex: 0, 3 and 4 take the put at
            // 2n + 1, and 1, 2 and 5 take the call at 2n, the side initData shows for those
            // values. Other values leave info null and nothing is reported.
            DebugLog.logInfo(TAG, "策略index=" + position);
            StockInfo info = null;
            switch (visibleIndex) {
                case 0:
                case 3:
                case 4:
                    info = stockList.get(position * 2 + 1);
                    break;
                case 1:
                case 2:
                case 5:
                    info = stockList.get(position * 2);
                    break;
            }
            if (contractSelectedListener != null && info != null) {
                contractSelectedListener.onContractSelected(info);
            }
        }
    };

    /**
     * 合约选择接口
     */
    public interface OnContractSelectedListener {
        void onContractSelected(StockInfo stock);
    }

    /**
     * Receives single-contract picks from strategyClickListener; while null those picks are
     * dropped.
     */
    private OnContractSelectedListener contractSelectedListener = null;

    public void setOnContractSelectedListener(OnContractSelectedListener listener) {
        this.contractSelectedListener = listener;
    }


    /**
     * 策略合约对点击事件处理
     */
    private final TxbjMidAdapter.OnStrategyPairClickListener strategyPairClickListener = new TxbjMidAdapter.OnStrategyPairClickListener() {
        @Override
        public void onStrategyPairClick(int bearIndx, int bullIndx) {
            // Maps two middle rows to a bear and a bull contract by visibleIndex: 6, 7, 12 and 13
            // take a call (2n) and a put (2n + 1), 8 and 11 two calls, 9 and 10 two puts. With
            // visibleIndex 9, rows 3 and 5 give entries 7 and 11. An index past the chain's end is
            // caught and logged with no callback; any other visibleIndex passes two nulls to the
            // listener.
            try {
                StockInfo bearContract = null;
                StockInfo bullContract = null;

                switch (visibleIndex) {
                    case 6:
                    case 7:
                    case 12:
                    case 13:
                        bearContract = stockList.get(bearIndx * 2);
                        bullContract = stockList.get(bullIndx * 2 + 1);
                        break;
                    case 8:
                    case 11:
                        bearContract = stockList.get(bearIndx * 2);
                        bullContract = stockList.get(bullIndx * 2);
                        break;
                    case 9:
                    case 10:
                        bearContract = stockList.get(bearIndx * 2 + 1);
                        bullContract = stockList.get(bullIndx * 2 + 1);
                        break;
                }
                if (contractPairSelectedListener != null) {
                    contractPairSelectedListener.onContractPairSelected(bearContract, bullContract);
                }
            } catch (Exception ex) {
                DebugLog.logError(TAG, ex.toString());
            }
        }
    };

    /**
     * 推送模式
     */
    private boolean pushMode = false;

    /**
     * 合约对选择接口
     */
    public interface OnContractPairSelectedListener {
        void onContractPairSelected(StockInfo bear, StockInfo bull);
    }

    /**
     * 合约对选择-监听
     */
    private OnContractPairSelectedListener contractPairSelectedListener = null;

    public void setOnContractPairSelectedListener(OnContractPairSelectedListener listener) {
        this.contractPairSelectedListener = listener;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set before the unsubscribe so chain replies still arriving are ignored; the unsubscribe
        // goes through requestQuoteList, which needs quoteItem and a valid monthIndex.
        paused = true;
        DebugLog.logInfo(TAG, "onPause:取消[145,27]推送");
        requestQuoteList(false);
    }
}
