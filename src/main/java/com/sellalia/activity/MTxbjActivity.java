/*
 * Shows option quotes in a T layout: a fixed center column sits between a left block of columns
 * (kept alone on the 认购期权 tab) and a right block (kept alone on the 认沽期权 tab), under a header
 * quote for the selected underlying. Once the center column has been laid out, initData sizes the
 * columns, builds both header rows and the list adapter, then loadMenuAsync makes sure app.mTMenu
 * is filled and sends two requests through app.mHqNet whose replies arrive in onHandleMessage.
 * Rows register their left and right MCHScrollView, and syncScroll moves every other registered
 * view so the two sides scroll as mirror images. menuIndex and monthIndex pick the underlying and
 * expiry shared by the header, month popup and requests.
 */
package com.sellalia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.AppResources;
import com.sellalia.AppResources.ColorResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.adapter.TxbjListAdapter;
import com.sellalia.bean.CellValue;
import com.sellalia.bean.OrderStatusInfo;
import com.sellalia.bean.PositionSummary;
import com.sellalia.bean.QuoteList;
import com.sellalia.bean.StockInfo;
import com.sellalia.bean.StockQuoteItem;
import com.sellalia.protocol.QuoteRequests;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.PrefsUtils;
import com.sellalia.utils.QuoteFormatUtils;
import com.sellalia.utils.SortUtils;
import com.sellalia.view.MCHScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * T型报价
 *
 */
public class MTxbjActivity extends BaseActivity implements OnClickListener {
    private static final String TAG = MTxbjActivity.class.getSimpleName();

    private TextView backView;
    private ListView gridList;
    /**
     * Holds the header's leftScroll (added 5 ms after layout) and every left row scroller passed
     * to registerScrollView; the tab and onScroll code pairs entry i here with entry i of
     * rightScrolls, so both lists must grow together.
     */
    private List<MCHScrollView> leftScrolls = new ArrayList<MCHScrollView>();
    private List<MCHScrollView> rightScrolls = new ArrayList<MCHScrollView>();
    private List<TextView> titleViews = new ArrayList<TextView>();
    private TextView titleView;
    private TextView monthView;
    private LinearLayout entryLayout;
    private PopupWindow monthPopup;
    /**
     * Index into app.mTMenu.quotes; starts from the "sub_index" intent extra and is replaced by
     * selectMenuByCode whenever the saved code matches an entry.
     */
    private int menuIndex = 0;
    /**
     * Index into the selected entry's codes list (the expiries); onResume resets it to 0 when
     * menuIndex changes, because it only makes sense for the entry it was chosen from.
     */
    private int monthIndex = 0;
    private TextView nowPriceView;
    private TextView zdView;
    private TextView fdView;
    private TextView nameView;
    /**
     * Largest horizontal offset of one side, set in the layout callback; syncScroll mirrors a
     * position x on one side to scrollRange - x on the other.
     */
    private int scrollRange = 0;
    /**
     * Last position passed to syncScroll, replayed onto rows that appear later and onto every row
     * on a tab switch.
     */
    private int scrollX;
    private int scrollY;
    /**
     * Set when tab 0 is chosen while scrollers exist; the next qualifying onScroll call consumes
     * it and moves every left scroller to scrollRange.
     */
    private boolean pendingScroll = false;

    /**
     * syncScroll compares this with the registered views to decide whether the left or the right
     * side started the scroll.
     */
    public HorizontalScrollView currentScroll;
    public List<StockInfo> stockInfos = new ArrayList<StockInfo>();
    private TxbjListAdapter adapter;
    private ProgressBar progressBar;
    private LinearLayout contentLayout;
    private MCHScrollView leftScroll;
    private MCHScrollView rightScroll;
    private boolean leftFirst = false;  //true: 左边的滚动导致所有的滚动 false：右边的滚动导致所有的滚动
    private TextView zxjView;
    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
    /**
     * Field order from preferences; it drives the header cells, the adapter's columns and the
     * field list sent with request 27.
     */
    private List<Integer> subscribeIds;

    private final String[] tabTitles = {"T型报价", "认购期权", "认沽期权"};

    /**
     * True until the first what 100 / arg1 27 reply is handled; that reply alone positions the
     * list and schedules the reveal of the content.
     */
    private boolean firstLoad = true;
    /**
     * Columns visible across both sides together, 8 in landscape and 4 in portrait; each side
     * shows columnCount / 2 of them.
     */
    private int columnCount = 0;
    /**
     * Width left for the two side blocks once the center column is taken off the screen width;
     * each cell is columnWidth / columnCount wide.
     */
    private int columnWidth = 0;
    private RadioGroup subscribeGroup;
    /**
     * Matches the checked radio id, which initScreenSize sets to the tab's index (0 T view, 1 left
     * only, 2 right only).
     */
    private int selectedTab = 0;
    private ImageView cursorView;
    private int cursorWidth;
    /**
     * Latest StockInfo from a reply with arg1 10; click and long-click on entryLayout do nothing
     * while it is null.
     */
    private StockInfo currentItem;
    private TextView rguView;
    private TextView rgouView;
    /**
     * Only ever set to false, so the row sync in onScroll runs at most once for this activity.
     */
    private boolean canLoad = true;
    /**
     * Set by onResume so the next what 100 / arg1 27 reply keeps the tab the user had instead of
     * checking tab 0.
     */
    private boolean skipCheck = false;
    /**
     * Rows that fit in the list, computed on first load; it stays 0 until then, so the onScroll
     * checks start out as visibleItemCount >= 1.
     */
    private int visibleCount = 0;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(AppResources.LayoutResources.ql_activity_mtxbj);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void initViews() {
        // Binds every view used later; initData and the listeners rely on these fields being set.
        backView = (TextView) findViewById(ViewIdResources.tv_back);
        gridList = (ListView) findViewById(ViewIdResources.lv_grid);
        titleView = (TextView) findViewById(ViewIdResources.tv_title);
        monthView = (TextView) findViewById(ViewIdResources.tv_month);
        entryLayout = (LinearLayout) findViewById(ViewIdResources.ll_entry);
        nowPriceView = (TextView) findViewById(ViewIdResources.tv_nowPrice);
        zdView = (TextView) findViewById(ViewIdResources.tv_zd);
        fdView = (TextView) findViewById(ViewIdResources.tv_fd);
        nameView = (TextView) findViewById(ViewIdResources.tv_name);
        progressBar = (ProgressBar) findViewById(ViewIdResources.progressBar);
        contentLayout = (LinearLayout) findViewById(ViewIdResources.ll_content);

        leftScroll = (MCHScrollView) findViewById(ViewIdResources.item_scroll_left);
        rightScroll = (MCHScrollView) findViewById(ViewIdResources.item_scroll_right);
        zxjView = (TextView) findViewById(ViewIdResources.tv_zxj);
        leftLayout = (LinearLayout) findViewById(ViewIdResources.ll_left);
        rightLayout = (LinearLayout) findViewById(ViewIdResources.ll_right);
        subscribeGroup = (RadioGroup) findViewById(ViewIdResources.rg_qqbd);
        cursorView = (ImageView) findViewById(ViewIdResources.cursor);
        rguView = (TextView) findViewById(ViewIdResources.tv_rgu);
        rgouView = (TextView) findViewById(ViewIdResources.tv_rgou);
        initScreenSize();
    }

    @SuppressLint("NewApi")
    @Override
    protected void initData() {
        // Orientation is read from the screen size once; onConfigurationChanged does not recompute
        // columnCount.
        if (screenWidth > screenHeight) {
            columnCount = 8;
        } else {
            columnCount = 4;
        }
        // The header's right scroller is registered at once, while its left partner is registered
        // only after the delayed fullScroll below.
        rightScrolls.add(rightScroll);
        registerTitleView(zxjView);

        try {
            // 接收传递过来的index
            menuIndex = getIntent().getIntExtra("sub_index", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Captured as a final count so the layout callback sizes the scroll range from the same
        // list it builds cells from.
        subscribeIds = app.spUtils.getTxbjFieldOrder();
        final int count = subscribeIds.size();
        // Widths are read here because zxjView.getWidth() is still 0 before the first layout pass.
        zxjView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing itself makes the column setup run only once, even though later layouts
                // fire this observer again.
                zxjView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Example: screen 1080 and center column 280 give columnWidth 800; with 10 fields
                // and columnCount 4, each cell is 200 and scrollRange = ((10 - 2) * 800) / 4 =
                // 1600.
                columnWidth = screenWidth - zxjView.getWidth();
                scrollRange = (((count - columnCount / 2) * columnWidth) / columnCount);
                // The left header is built in reverse, so the first field ends up nearest the
                // center column, mirroring the right header where it comes first.
                for (int i = count - 1; i >= 0; i--) {
                    TextView left_view = new TextView(context);
                    left_view.setLayoutParams(new LayoutParams(columnWidth / columnCount, LayoutParams.MATCH_PARENT));
                    left_view.setGravity(Gravity.CENTER);
                    left_view.setText(SortUtils.getFieldName(subscribeIds.get(i)));
                    left_view.setTextColor(ContextCompat.getColor(MTxbjActivity.this,
                            ColorResources.ql_txbj_subscribe_text));
                    left_view.setBackgroundColor(ContextCompat.getColor(MTxbjActivity.this,
                            AppResources.ColorResources.ql_txbj_subscribe_filed_bg));
                    leftLayout.addView(left_view);
                }
                // Posted so the new header cells are laid out before fullScroll measures them;
                // scrolling fully right shows the left side's columns nearest the center.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        leftScroll.fullScroll(View.FOCUS_RIGHT);
                        leftScrolls.add(leftScroll);
                    }
                }, 5);
                // Right header cells follow subscribeIds in order, so field 0 sits just right of
                // the center column.
                for (Integer orderNo : subscribeIds) {
                    TextView right_view = new TextView(context);
                    right_view.setLayoutParams(new LayoutParams(columnWidth / columnCount,
                            LayoutParams.MATCH_PARENT));
                    right_view.setGravity(Gravity.CENTER);
                    right_view.setText(SortUtils.getFieldName(orderNo));
                    right_view.setTextColor(ContextCompat.getColor(MTxbjActivity.this,
                            ColorResources.ql_txbj_put_text));
                    right_view.setBackgroundColor(ContextCompat.getColor(MTxbjActivity.this,
                            ColorResources.ql_txbj_put_filed_bg));
                    rightLayout.addView(right_view);
                }
                // The adapter gets the same cell width and field order as both headers, so row
                // columns line up under them.
                adapter = new TxbjListAdapter(MTxbjActivity.this, columnWidth, columnCount,
                        subscribeIds);
                gridList.setAdapter(adapter);
                gridList.setOverScrollMode(View.OVER_SCROLL_NEVER);
                gridList.setOnScrollListener(scrollListener);
                // The tab widths depend on screenWidth, so the cursor is placed here, after the
                // screen size is known.
                updateCursor();
                // Runs before loadMenuAsync; if app.mTMenu has no entries yet, no match is
                // possible and menuIndex keeps its intent value.
                String stockCode = app.spUtils.getString("TXbj_title_zqdm");
                selectMenuByCode(stockCode);
                loadMenuAsync();
            }
        });
    }

    private void initScreenSize() {
        // Tab text takes its color list from the skin manager, so checked and unchecked tabs
        // follow the active skin.
        ColorStateList mOptionColor = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColorStateList(ColorResources.text_main_red_selector);
        int size = tabTitles.length;
        for (int i = 0; i < size; i++) {
            RadioButton radioButton = new RadioButton(context);
            // The radio id doubles as the tab index read by checkedListener and the cursor
            // animation.
            radioButton.setId(i);
            radioButton.setButtonDrawable(android.R.color.transparent);
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setText(tabTitles[i]);
            radioButton.setTextColor(mOptionColor);
            radioButton.setTextSize(16);
            // Each of the tabs takes an equal share of the screen width, the same width
            // updateCursor uses for the cursor slot.
            subscribeGroup.addView(radioButton, screenWidth / size, LayoutParams.MATCH_PARENT);
        }
        // Checks the tab named by selectedTab, which is 0 here.
        View childAt = subscribeGroup.getChildAt(selectedTab);
        if (childAt instanceof RadioButton) {
            RadioButton button = (RadioButton) childAt;
            button.setChecked(true);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void initListeners() {
        backView.setOnClickListener(this);
        monthView.setOnClickListener(this);
        entryLayout.setOnClickListener(this);
        // The long press opens the same screen as a click, but with page index 4 instead of 2.
        entryLayout.setOnLongClickListener(longClickListener);
        subscribeGroup.setOnCheckedChangeListener(checkedListener);
    }

    @Override
    protected void initExtra() {

    }

    @Override
    protected void onHandleMessage(Message msg) {
        DebugLog.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            // Both what 100 and 101 carry either arg1 10, a StockInfo for the header, or arg1 27,
            // a PositionSummary for the grid. Only 100 resets the tab and does the first-load
            // positioning.
            case 100:
                if (msg.arg1 == 10) {
                    if (msg.obj instanceof StockInfo) {
                        StockInfo info = (StockInfo) msg.obj;
                        currentItem = info;
                        updateHeader(info);
                    }
                } else if (msg.arg1 == 27) {
                    if (msg.obj instanceof PositionSummary) {
                        PositionSummary positionList = (PositionSummary) msg.obj;
                        // Checking tab 0 makes the RadioGroup call checkedListener, which resets
                        // row visibility and scroll positions for the new data; onResume
                        // suppresses this once.
                        if (!skipCheck) {
                            View childAt = subscribeGroup.getChildAt(0);
                            if (childAt instanceof RadioButton) {
                                RadioButton button = (RadioButton) childAt;
                                button.setChecked(true);
                            }
                        }
                        skipCheck = false;
                        // The adapter is given the new positions on every reply, before any
                        // first-load positioning.
                        adapter.setData(positionList.positions);
                        if (firstLoad) {
                            // The loop does not stop at a match, so when several entries have
                            // optionType 0 and flag 'H', the last one decides the selection.
                            for (int i = 0; i < positionList.positions.size(); i++) {
                                if (positionList.positions.get(i).optionType == 0
                                        && positionList.positions.get(i).flag == 'H') {
                                    View item = adapter.getView(0, null, gridList);
                                    item.measure(0, 0);
                                    int gridHeight = gridList.getHeight();
                                    int itemHeight = item.getMeasuredHeight();
                                    // Example: a list 1000 px high with rows of 120 px gives
                                    // ceil(8.33) = 9 visible rows; a match at i = 20 selects row
                                    // 20 / 2 - 9 / 2 = 6.
                                    visibleCount = (int) Math.ceil(gridHeight * 1.0 / itemHeight);
                                    gridList.setSelection(i / 2 - visibleCount / 2);
                                }
                            }
                            firstLoad = false;
                            // The content stays hidden behind the progress bar for a second after
                            // the first list arrives, and is then shown by the 1234 case below.
                            handler.sendEmptyMessageDelayed(1234, 1000);
                        }
                    }
                }
                break;
            case 101:
                if (msg.arg1 == 10) {
                    if (msg.obj instanceof StockInfo) {
                        StockInfo temp = (StockInfo) msg.obj;
                        currentItem = temp;
                        updateHeader(temp);
                    }
                } else if (msg.arg1 == 27) {
                    if (msg.obj instanceof PositionSummary) {
                        adapter.setData(((PositionSummary) msg.obj).positions);
                    }
                }
                break;
            case 1234:
                // Reached only through the delayed message sent on first load.
                contentLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void loadMenuAsync() {
        // The menu check runs off the UI thread, and the titles and requests are set up in
        // onPostExecute on the UI thread.
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return loadMenuInBackground(params);
            }

            @Override
            protected void onPostExecute(Boolean loaded) {
                onMenuLoaded(loaded);
            }

            // Runs off the UI thread. It returns true at once if the in-memory menu already names
            // an entry at menuIndex. Otherwise it parses the cached JSON under "txbj_menu" once,
            // and yields false when that gives no entry. Any exception, such as menuIndex beyond
            // the list or unparsable JSON, yields false.
            protected Boolean loadMenuInBackground(Void... params) {
                try {
                    QuoteList quoteList;
                    // 取可用菜单或从本地缓存解析出非空菜单
                    if (app.mTMenu.quotes.size() > 0 && !TextUtils
                            .isEmpty(app.mTMenu.quotes.get(menuIndex).stockName)) {
                        return true;
                    }
                    String menuJson = app.spUtils.getString("txbj_menu");
                    quoteList = new Gson().fromJson(menuJson, QuoteList.class);
                    if (quoteList == null || quoteList.quotes.size() <= 0) {
                        return false;
                    }
                    // The parsed cache replaces the shared app.mTMenu, so later reads in this
                    // activity use the cached menu.
                    app.mTMenu = quoteList;
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }

            protected void onMenuLoaded(Boolean loaded) {
                // On false nothing is requested, so on a first load the progress bar stays and the
                // content stays hidden.
                if (loaded) {
                    titleView.setText(app.mTMenu.quotes.get(menuIndex).stockName);
                    // The month label shows the expiry at monthIndex, which must exist in the
                    // selected entry's codes.
                    monthView.setText(formatMonth(app.mTMenu.quotes.get(menuIndex).codes.get(monthIndex)));

                    // The popup is rebuilt each time because the expiry list belongs to the
                    // selected underlying.
                    showMenuPopup(menuIndex);
                    // The header quote (request 10) and the list (request 27) are sent together;
                    // both replies come back through the handler set on app.mHqNet.
                    requestQuote();
                    requestStockList();
                }
            }
        };
        task.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped on the first resume, because initData already loads the menu once layout has
        // happened.
        if (!firstLoad) {
            skipCheck = true;
            // The saved code may have been changed by another screen; a changed underlying
            // invalidates the old expiry index.
            int previousMenuIndex = menuIndex;
            selectMenuByCode(app.spUtils.getString("TXbj_title_zqdm"));
            if (menuIndex != previousMenuIndex) {
                monthIndex = 0;
            }
            loadMenuAsync();
        }
    }

    private void selectMenuByCode(String stockCode) {
        // The last matching entry wins; with no match, menuIndex keeps its previous value.
        int index = 0;
        for (StockQuoteItem item : app.mTMenu.quotes) {
            if (TextUtils.equals(stockCode, item.stockCode)) {
                menuIndex = index;
            }
            index++;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIdResources.tv_back) {
            finish();
        } else if (id == ViewIdResources.tv_month) {
            // The popup exists only after the menu has loaded, so taps before that are ignored.
            if (monthPopup != null) {
                if (monthPopup.isShowing()) {
                    monthPopup.dismiss();
                } else {
                    monthPopup.showAsDropDown(monthView);
                }
            }
        } else if (id == ViewIdResources.ll_entry) {
            if (currentItem != null) {
                openSubMain(2, currentItem);
            }
        }
    }

    private void updateHeader(StockInfo info) {
        // The price is colored against the previous close, and the same decimals are used for
        // display and comparison.
        CellValue priceItem = QuoteFormatUtils
                .buildPriceChangeItem(context, info.nowPrice, info.preClose, info.decimals, info.decimals);
        nowPriceView.setText(priceItem.displayText);
        nowPriceView.setTextColor(priceItem.value);

        CellValue zdItem = QuoteFormatUtils
                .buildSignedValueItem(context, info.change, info.decimals, info.decimals, true);
        zdView.setText(zdItem.displayText);
        zdView.setTextColor(zdItem.value);

        // The change rate always shows two decimals, with a percent sign appended after
        // formatting.
        CellValue fdItem = QuoteFormatUtils.buildSignedValueItem(context, info.changeRate, 2, 2, true);
        fdView.setText(String.format("%s%%", fdItem.displayText));
        fdView.setTextColor(fdItem.value);

        // The name comes from the menu entry at menuIndex, not from the StockInfo passed in.
        nameView.setText(app.mTMenu.quotes.get(menuIndex).stockName);
    }

    private void showMenuPopup(int index) {
        // Dismissing the old popup before replacing the field keeps an open window from being left
        // without a reference.
        if (monthPopup != null && monthPopup.isShowing()) {
            monthPopup.dismiss();
        }

        LinearLayout layout = new LinearLayout(MTxbjActivity.this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundResource(ColorResources.bg_red);
        int optionIndex = 0;
        for (Integer monthyDate : app.mTMenu.quotes.get(index).codes) {
            TextView option = new TextView(MTxbjActivity.this);
            option.setPadding(0, 15, 0, 15);
            option.setGravity(Gravity.CENTER);
            option.setText(formatMonth(monthyDate));
            option.setTextSize(16);
            option.setTextColor(ContextCompat.getColor(context, android.R.color.white));
            // Each option carries its position in codes, which becomes monthIndex when tapped.
            option.setOnClickListener(new OptionClickListener(optionIndex));
            layout.addView(option);

            // Separators go only between options, so n expiries produce n - 1 lines.
            if (optionIndex < app.mTMenu.quotes.get(index).codes.size() - 1) {
                LinearLayout separator = new LinearLayout(MTxbjActivity.this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, (int) DensityUtils.dp2px(context, 1));
                params.setMargins(10, 0, 10, 0);
                separator.setLayoutParams(params);
                separator.setBackgroundColor(Color.WHITE);
                layout.addView(separator);
            }
            optionIndex++;
        }

        // Fixed at 80 dp wide; being focusable and touchable outside lets a tap elsewhere close
        // it.
        monthPopup = new PopupWindow(layout, (int) DensityUtils.dp2px(context, 80),
                LayoutParams.WRAP_CONTENT);
        monthPopup.setOutsideTouchable(true);
        monthPopup.setFocusable(true);
        ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
        monthPopup.setBackgroundDrawable(drawable);
    }

    private void requestQuote() {
        byte marketCode = app.mTMenu.quotes.get(menuIndex).marketCode;
        String stockCode = app.mTMenu.quotes.get(menuIndex).stockCode;

        // The handler is set again on every request, so replies reach this activity even if
        // another screen set its own handler in between.
        app.mHqNet.setHandler(handler);
        QuoteRequests.requestCmd10(app.mHqNet, marketCode, stockCode);
    }

    private void requestStockList() {
        // The shared app.mStockInfos is cleared before each list request.
        app.mStockInfos.clear();

        StockQuoteItem item = new StockQuoteItem();
        StockQuoteItem stockItem = app.mTMenu.quotes.get(menuIndex);
        item.marketCode = stockItem.marketCode;
        item.stockCode = stockItem.stockCode;
        // The expiry sent is the code at monthIndex, so the list always matches the label in
        // monthView.
        item.expiryDate = stockItem.codes.get(monthIndex);
        item.startPosition = 0;
        item.requestCount = -1;

        app.mHqNet.setHandler(handler);
        QuoteRequests.requestCmd27(app.mHqNet, item, subscribeIds, true);
    }

    /**
     * Called for each row scroller; the left and right lists must be fed in the same row order,
     * because they are paired by index.
     */
    public void registerScrollView(MCHScrollView mchScrollView, boolean isLeft) {
        if (isLeft) {
            leftScrolls.add(mchScrollView);
        } else {
            rightScrolls.add(mchScrollView);
        }
        DebugLog.logDebug(TAG, "left size:" + leftScrolls.size() + "  right size:" + rightScrolls.size());
    }

    public void registerTitleView(TextView textView) {
        titleViews.add(textView);
    }

    /**
     * Runs when a registered view scrolls; it keeps the last position for rows that appear later.
     */
    public void syncScroll(int x, int y, int oldX, int oldY) {
        scrollX = x;
        scrollY = y;

        // Membership in leftScrolls decides which side leads; any other view, including null,
        // counts as right-led.
        boolean leftFlag = false;
        for (MCHScrollView scrollView : leftScrolls) {
            if (currentScroll == scrollView) {
                leftFlag = true;
                break;
            }
        }
        // Example: with scrollRange 1600, a left view moved to 400 sends the other left views to
        // 400 and all right views to 1200; left at 1600 puts right at 0, both showing the columns
        // nearest the center.
        if (leftFlag) {
            leftFirst = true;
            for (MCHScrollView scrollView : leftScrolls) {
                if (currentScroll != scrollView) {
                    scrollView.smoothScrollTo(x, y);
                }
            }
            for (MCHScrollView scrollView : rightScrolls) {
                if (currentScroll != scrollView) {
                    scrollView.smoothScrollTo(scrollRange - x, y);
                }
            }
        } else {
            leftFirst = false;
            for (MCHScrollView scrollView : rightScrolls) {
                if (currentScroll != scrollView) {
                    scrollView.smoothScrollTo(x, y);
                }
            }
            for (MCHScrollView scrollView : leftScrolls) {
                if (currentScroll != scrollView) {
                    scrollView.smoothScrollTo(scrollRange - x, y);
                }
            }
        }
    }

    /**
     * 月份转换
     *
     * @param monthDate 日期数值，第5、6位为月份
     */
    private String formatMonth(int monthDate) {
        String monthStr = "";
        // Takes the fifth and sixth decimal digits: a value whose digits there are 07 gives 7月.
        // Values outside 01 to 12 give an empty string, and values shorter than six digits throw
        // StringIndexOutOfBoundsException.
        switch (String.valueOf(monthDate)
                .substring(4, 6)) {
            case "01":
                monthStr = "1月";
                break;

            case "02":
                monthStr = "2月";
                break;
            case "03":
                monthStr = "3月";
                break;
            case "04":
                monthStr = "4月";
                break;
            case "05":
                monthStr = "5月";
                break;
            case "06":
                monthStr = "6月";
                break;
            case "07":
                monthStr = "7月";
                break;
            case "08":
                monthStr = "8月";
                break;
            case "09":
                monthStr = "9月";
                break;
            case "10":
                monthStr = "10月";
                break;
            case "11":
                monthStr = "11月";
                break;
            case "12":
                monthStr = "12月";
                break;
        }
        return monthStr;
    }

    private class OptionClickListener implements OnClickListener {
        private final int optionIndex;

        public OptionClickListener(int optionIndex) {
            this.optionIndex = optionIndex;
        }

        @Override
        public void onClick(View v) {
            // Only the expiry changes, so only the list is requested again; the header quote stays
            // as it is.
            monthIndex = optionIndex;
            monthView.setText(formatMonth(app.mTMenu.quotes.get(menuIndex).codes.get(monthIndex)));
            if (monthPopup != null && monthPopup.isShowing()) {
                monthPopup.dismiss();
            }
            requestStockList();
        }
    }

    private void openSubMain(int pageIndex, StockInfo stockInfo) {
        // The StockInfo fields are stored under OrderStatusInfo names: name goes to orderNo,
        // market to orderDirection and code to stockCode.
        OrderStatusInfo statusInfo = new OrderStatusInfo();
        statusInfo.orderNo = stockInfo.name;
        statusInfo.orderDirection = stockInfo.market;
        statusInfo.stockCode = stockInfo.code;

        // The next screen reads the chosen contract from the "hyinfo" preference, while the page
        // index goes in the intent extra "sub_index".
        PrefsUtils.getInstance(context).putString("hyinfo", new Gson().toJson(statusInfo));
        Intent intent = new Intent(this, SubMainActivity.class);
        intent.putExtra("sub_index", pageIndex);
        startActivity(intent);
    }

    private final OnLongClickListener longClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if (currentItem != null) {
                openSubMain(4, currentItem);
            }
            // Returning false when there is no item leaves the press to the click listener, which
            // then also does nothing because onClick checks the same field.
            return currentItem != null;
        }
    };

    private final OnScrollListener scrollListener = new OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Scroll states are only logged; no loading or sync depends on them.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {// 空闲状态
                DebugLog.logError(TAG, "空闲状态");
            } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                // 正在滚动
                DebugLog.logError(TAG, "正在滑动");
            } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                // 触摸后滚动
                DebugLog.logError(TAG, "触摸开始滑动");
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Runs once the list shows at least one row more than visibleCount, that is, once the
            // rows have filled the viewport.
            if (visibleItemCount >= visibleCount + 1) {
                if (canLoad) {
                    // Example: with visibleCount 9, this needs at least 10 visible rows and at
                    // least 12 registered left scrollers; then only the last registered pair is
                    // synced.
                    if (leftScrolls.size() >= visibleItemCount + 2) {
                        canLoad = false;
                        int currentIndex = leftScrolls.size() - 1;
                        // 让最后注册的一行与当前水平滚动位置同步
                        DebugLog.logError(TAG, "" + currentIndex);
                        // The side that led the last syncScroll keeps the stored x, and the other
                        // side gets scrollRange - x; the tab decides which of the pair is shown
                        // and given weight 4.
                        if (leftFirst) {
                            if (selectedTab == 0) {
                                leftScrolls.get(currentIndex).smoothScrollTo(scrollX, scrollY);
                                rightScrolls.get(currentIndex).smoothScrollTo(scrollRange - scrollX, scrollY);
                                rightScrolls.get(currentIndex).setVisibility(View.VISIBLE);
                                leftScrolls.get(currentIndex).setVisibility(View.VISIBLE);
                                leftScrolls.get(currentIndex).setLayoutParams(new LayoutParams(0, LayoutParams
                                        .MATCH_PARENT, 4));
                                rightScrolls.get(currentIndex).setLayoutParams(new LayoutParams(0, LayoutParams
                                        .MATCH_PARENT, 4));
                            } else if (selectedTab == 1) {
                                rightScrolls.get(currentIndex).setVisibility(View.GONE);
                                leftScrolls.get(currentIndex).setVisibility(View.VISIBLE);
                                leftScrolls.get(currentIndex).setLayoutParams(new LayoutParams(0, LayoutParams
                                        .MATCH_PARENT, 4));
                                leftScrolls.get(currentIndex).smoothScrollTo(scrollX, scrollY);
                                rightScrolls.get(currentIndex).smoothScrollTo(scrollRange - scrollX, scrollY);
                            } else if (selectedTab == 2) {
                                rightScrolls.get(currentIndex).setVisibility(View.VISIBLE);
                                leftScrolls.get(currentIndex).setVisibility(View.GONE);
                                rightScrolls.get(currentIndex).setLayoutParams(new LayoutParams(0, LayoutParams
                                        .MATCH_PARENT, 4));
                                rightScrolls.get(currentIndex).smoothScrollTo(scrollRange - scrollX, scrollY);
                                leftScrolls.get(currentIndex).smoothScrollTo(scrollX, scrollY);
                            }
                        } else {
                            if (selectedTab == 0) {
                                leftScrolls.get(currentIndex).smoothScrollTo(scrollRange - scrollX, scrollY);
                                rightScrolls.get(currentIndex).smoothScrollTo(scrollX, scrollY);
                                rightScrolls.get(currentIndex).setVisibility(View.VISIBLE);
                                leftScrolls.get(currentIndex).setVisibility(View.VISIBLE);
                                leftScrolls.get(currentIndex).setLayoutParams(new LayoutParams(0, LayoutParams
                                        .MATCH_PARENT, 4));
                                rightScrolls.get(currentIndex).setLayoutParams(new LayoutParams(0, LayoutParams
                                        .MATCH_PARENT, 4));
                            } else if (selectedTab == 1) {
                                leftScrolls.get(currentIndex).smoothScrollTo(scrollRange - scrollX, scrollY);
                                rightScrolls.get(currentIndex).smoothScrollTo(scrollX, scrollY);
                                rightScrolls.get(currentIndex).setVisibility(View.GONE);
                                leftScrolls.get(currentIndex).setVisibility(View.VISIBLE);
                                leftScrolls.get(currentIndex).setLayoutParams(new LayoutParams(0, LayoutParams
                                        .MATCH_PARENT, 4));
                            } else if (selectedTab == 2) {
                                rightScrolls.get(currentIndex).smoothScrollTo(scrollX, scrollY);
                                rightScrolls.get(currentIndex).setVisibility(View.VISIBLE);
                                leftScrolls.get(currentIndex).setVisibility(View.GONE);
                                rightScrolls.get(currentIndex).setLayoutParams(new LayoutParams(0, LayoutParams
                                        .MATCH_PARENT, 4));
                            }
                        }
                    }
                }
            }

            // The pending move to scrollRange is applied on the next scroll event, so rows created
            // after the tab switch are included.
            if (visibleItemCount >= visibleCount + 1) {
                if (selectedTab == 0) {
                    if (pendingScroll) {
                        pendingScroll = false;
                        for (int i = 0; i < leftScrolls.size(); i++) {
                            leftScrolls.get(i).smoothScrollTo(scrollRange, scrollY);
                        }
                    }
                }
            }
        }
    };

    private final RadioGroup.OnCheckedChangeListener checkedListener = new
            RadioGroup.OnCheckedChangeListener
                    () {

                @Override
                public void onCheckedChanged(RadioGroup group, final int checkedId) {
                    // 动画300毫秒
                    Animation animation = new TranslateAnimation(cursorWidth * selectedTab,
                            cursorWidth * checkedId, 0, 0);
                    animation.setFillAfter(true);
                    animation.setDuration(300);
                    cursorView.startAnimation(animation);
                    // selectedTab is updated before the row loops, so onScroll sees the new tab
                    // from this point on.
                    selectedTab = checkedId;
                    switch (checkedId) {
                        case 0:
                            rgouView.setVisibility(View.VISIBLE);
                            rguView.setVisibility(View.VISIBLE);
                            // Arms onScroll to push left scrollers to scrollRange later, for rows
                            // not yet registered now.
                            if (leftScrolls.size() > 0) {
                                pendingScroll = true;
                            }
                            for (int i = 0; i < leftScrolls.size(); i++) {
                                rightScrolls.get(i).setVisibility(View.VISIBLE);
                                leftScrolls.get(i).setVisibility(View.VISIBLE);
                                leftScrolls.get(i).setLayoutParams(new LayoutParams(0, LayoutParams
                                        .MATCH_PARENT, 4));
                                rightScrolls.get(i).setLayoutParams(new LayoutParams(0, LayoutParams
                                        .MATCH_PARENT, 4));
                                final int position = i;
                                // Posted after the layout weights change, so each scroll uses the
                                // new widths; left goes to scrollRange and right to 0, showing the
                                // columns nearest the center.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        leftScrolls.get(position).smoothScrollTo(scrollRange, scrollY);
                                        rightScrolls.get(position).smoothScrollTo(0, scrollY);
                                    }
                                }, 5);
                            }
                            break;
                        case 1:
                            rguView.setVisibility(View.GONE);
                            rgouView.setVisibility(View.VISIBLE);
                            for (int i = 0; i < leftScrolls.size(); i++) {
                                rightScrolls.get(i).setVisibility(View.GONE);
                                leftScrolls.get(i).setVisibility(View.VISIBLE);
                                // With the right side gone, the left side takes weight 8, the
                                // space both sides had together.
                                leftScrolls.get(i).setLayoutParams(new LayoutParams(0, LayoutParams
                                        .MATCH_PARENT, 8));
                                leftScrolls.get(i).smoothScrollTo(scrollRange, scrollY);
                            }
                            break;
                        case 2:
                            rguView.setVisibility(View.VISIBLE);
                            rgouView.setVisibility(View.GONE);
                            for (int i = 0; i < leftScrolls.size(); i++) {
                                leftScrolls.get(i).setVisibility(View.GONE);
                                rightScrolls.get(i).setVisibility(View.VISIBLE);
                                rightScrolls.get(i).smoothScrollTo(0, scrollY);
                                // The mirror of tab 1: the right side takes weight 8 and resets to
                                // 0, its columns nearest the center.
                                rightScrolls.get(i).setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 8));
                            }
                            break;
                    }
                }
            };

    private void updateCursor() {
        // Example: screen 1080 gives cursorWidth 360; at density 3, 60 dp is 180 px, so the offset
        // is (360 - 180) / 2 = 90 on tab 0 and 450 on tab 1.
        cursorWidth = screenWidth / tabTitles.length;
        int offsetX = (int) ((cursorWidth - DensityUtils.dp2px(context, 60)) / 2);
        offsetX = offsetX + selectedTab * cursorWidth;
        Matrix matrix = new Matrix();
        matrix.postTranslate(offsetX, 0);
        cursorView.setImageMatrix(matrix);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only logs the new orientation; column counts, widths and scrollRange from initData are
        // not recomputed here.
        DebugLog.logError("横竖屏切换", "" + getResources().getConfiguration().orientation);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLog.logError("", "销毁了");
    }
}
