/*
 * Drives a screen that shows option contracts in two columns, with calls on the left and puts on
 * the right, for a chosen underlying and expiry. loadConfig reads the field order and the menu of
 * underlyings. The request methods send quote and list requests through QuoteRequests, and onEvent
 * receives the replies on the main thread through EventBus. A list reply replaces stockList, and
 * rebuildLists splits and pairs it into row arrays that HomeView reads through the getters. Row
 * clicks and trade clicks store the chosen contract under the "hyinfo" preference and ask the view
 * to open a sub page. registerBus and unregisterBus bracket delivery of these events.
 */
package com.sellalia.gf.qlgfhome.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.app.QlMobileApp;
import com.sellalia.bean.OrderStatusInfo;
import com.sellalia.bean.CellValue;
import com.sellalia.bean.PositionSummary;
import com.sellalia.bean.QuoteList;
import com.sellalia.bean.StockInfo;
import com.sellalia.bean.StockQuoteItem;
import com.sellalia.event.TradeEvent;
import com.sellalia.gf.qlgfhome.view.HomeView;
import com.sellalia.protocol.QuoteRequests;
import com.sellalia.utils.ColumnIconFactory;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.PrefsUtils;
import com.sellalia.utils.PriceListUtils;
import com.sellalia.utils.StringUtils;
import com.sellalia.view.MultiChoiceDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomePresenter {
    private static final String logTag = HomePresenter.class.getSimpleName();
    private final HomeView view;
    private final Handler handler;
    //布局上下文
    private final Context context;
    //app
    private final QlMobileApp app;
    /**
     * Toggle states for the two column-filter buttons, flipped in onClick. Both start false, so
     * the first click on either button narrows the view.
     */
    private boolean rgouSelected;
    private boolean rguSelected;
    private int lastIndex = 0;
    //title选择的日期下标
    private int selectedDateIndex = 0;
    /**
     * Field order read from preferences in loadConfig. Its size sets scrollRange, and it is passed
     * both to row building and to list requests. It is null until loadConfig succeeds.
     */
    private List<Integer> dateList;
    //展示的数据集合
    private final CopyOnWriteArrayList<StockInfo> stockList = new CopyOnWriteArrayList<>();
    //展示的左、右数据集合
    private final CopyOnWriteArrayList<SparseArray<CellValue>> leftRows = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<SparseArray<CellValue>> rightRows = new CopyOnWriteArrayList<>();

    /**
     * One entry per row, built from the whole stockList by PriceListUtils. rebuildLists reads it
     * by row index, so its selected flag at index i decides which row is highlighted.
     */
    private final CopyOnWriteArrayList<CellValue> columnInfos = new CopyOnWriteArrayList<>();
    //左、右高亮行位置
    private int putHighlightIndex = 0;
    private int callHighlightIndex = 0;
    //整个滚动范围
    private int scrollRange = 0;
    //单列宽度、屏幕宽度
    private int itemWidth, screenWidth;
    //切换日期后是否需要刷新列表
    private boolean needRefreshTitle = false;
    //是否暂停处理列表数据
    private boolean paused = false;
    //是否是第一次加载
    private boolean firstLoad = true;
    //按类型拆分的数据
    private List<StockInfo> callList = new ArrayList<>();
    /**
     * callList receives contracts with optionType 0 and putList receives every other type. Both
     * are refilled from scratch on each rebuild.
     */
    private List<StockInfo> putList = new ArrayList<>();
    //行情数据请求结构
    private StockQuoteItem selectedMenu;
    //行情数据请求全部配置
    private QuoteList menuConfig;
    //行情数据返回结构
    private StockInfo selectedStock;

    /**
     * context and app are fetched from the view once, here, so the view must already be able to
     * supply them when the presenter is built.
     */
    public HomePresenter(HomeView view, Handler handler) {
        this.view = view;
        this.handler = handler;
        this.context = this.view.getContext();
        this.app = this.view.getApp();
    }

    /**
     * The isRegistered guard makes repeated calls harmless, because EventBus rejects registering
     * the same subscriber twice.
     */
    public void registerBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregisterBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Only width is stored; totalWidth is not read. Each call reloads the whole configuration, so
     * the column sizes always follow the latest width.
     */
    public void setScreenWidth(int width, int totalWidth) {
        screenWidth = width;
        loadConfig();
    }

    private void loadConfig() {
        try {
            dateList = app.spUtils.getTxbjFieldOrder();
            int count = dateList.size();
            // A quarter of the width left after an 80dp margin, using integer division. For
            // example, 1080 px at a density of 3 leaves 1080 − 240 = 840, so each column is 210 px
            // wide.
            itemWidth = (screenWidth - (int) DensityUtils.dp2px(context, 80)) / 4;
            // Width of all date columns beyond the first two. With six dates and 210 px columns
            // this gives 4 × 210 = 840. Fewer than two dates gives zero or a negative range.
            scrollRange = (count - 2) * itemWidth;
            // The in-memory menu is used when it has entries. Otherwise the stored "txbj_menu"
            // JSON is parsed, and Gson returns null for a missing string, which leaves menuConfig
            // null.
            if (app.mTMenu.quotes.size() <= 0) {
                String configStr = app.spUtils.getString("txbj_menu");
                menuConfig = new Gson().fromJson(configStr, QuoteList.class);
            } else {
                menuConfig = app.mTMenu;
            }
            // The first underlying becomes the selection. selectedDateIndex is not touched here,
            // so it keeps any earlier value.
            if (menuConfig != null && menuConfig.quotes.size() > 0) {
                selectedMenu = menuConfig.quotes.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds every derived list from stockList and then refreshes the view. Everything is
     * cleared first, so repeated responses replace the rows instead of appending to them. Any
     * exception is swallowed, and view.updateAdapters() is then skipped, leaving the lists partly
     * filled.
     */
    private void rebuildLists() {
        try {
            callList.clear();
            putList.clear();
            columnInfos.clear();
            leftRows.clear();
            rightRows.clear();
            DebugLog.logInfo("T型列表NUM:" + stockList.size());
            // Column entries are built from the unsplit stockList before the call/put split, so
            // their positions match row indices only as far as PriceListUtils orders them.
            columnInfos.addAll(PriceListUtils.buildPriceItems(context, stockList));
            for (StockInfo stockInfo : stockList) {
                switch (stockInfo.optionType) {
                    case 0:
                        callList.add(stockInfo);
                        break;
                    default:
                        putList.add(stockInfo);
                        break;
                }
            }

            // 'H' 标记高亮行
            int callSize = callList.size();
            int putSize = putList.size();
            // With equal counts, the i-th call is paired with the i-th put by position alone,
            // without comparing strike prices.
            if (callSize == putSize) {
                for (int i = 0; i < callSize; i++) {
                    StockInfo leftStock = callList.get(i);
                    StockInfo rightStock = putList.get(i);
                    SparseArray<CellValue> leftRowA = ColumnIconFactory.buildYellowIcons(context, leftStock, dateList);
                    // 32 is the space character, so the flag is always either 'H' or a blank. If
                    // several rows are selected, the last one wins. If none is selected, the
                    // highlight index keeps its previous value.
                    leftStock.highlightFlag = (char) (columnInfos.get(i).selected ? 'H' : 32);
                    if (leftStock.highlightFlag == 'H') {
                        callHighlightIndex = i;
                    }
                    leftRows.add(leftRowA);
                    SparseArray<CellValue> rightRowA = ColumnIconFactory.buildYellowIcons(context, rightStock, dateList);
                    rightStock.highlightFlag = (char) (columnInfos.get(i).selected ? 'H' : 32);
                    if (rightStock.highlightFlag == 'H') {
                        putHighlightIndex = i;
                    }
                    rightRows.add(rightRowA);
                }
            } else if (callSize > putSize) {
                int index = 0;
                for (StockInfo leftStock : callList) {
                    int value = leftStock.strikePrice;
                    StockInfo rightStock = new StockInfo();
                    for (StockInfo info1 : putList) {
                        if (value == info1.strikePrice) {
                            rightStock = info1;
                            break;
                        }
                    }
                    SparseArray<CellValue> leftRowA = ColumnIconFactory.buildYellowIcons(context, leftStock, dateList);
                    leftStock.highlightFlag = (char) (columnInfos.get(index).selected ? 'H' : 32);
                    if (leftStock.highlightFlag == 'H') {
                        callHighlightIndex = index;
                    }
                    leftRows.add(leftRowA);
                    SparseArray<CellValue> rightRowA = ColumnIconFactory.buildYellowIcons(context, rightStock, dateList);
                    rightStock.highlightFlag = (char) (columnInfos.get(index).selected ? 'H' : 32);
                    if (rightStock.highlightFlag == 'H') {
                        putHighlightIndex = index;
                    }
                    rightRows.add(rightRowA);
                    index++;
                }
            } else if (callSize < putSize) {
                int index = 0;
                for (StockInfo rightStock : putList) {
                    int value = rightStock.strikePrice;
                    StockInfo leftStock = new StockInfo();
                    for (StockInfo info1 : callList) {
                        if (value == info1.strikePrice) {
                            leftStock = info1;
                            break;
                        }
                    }
                    SparseArray<CellValue> leftRowA = ColumnIconFactory.buildYellowIcons(context, leftStock, dateList);
                    leftStock.highlightFlag = (char) (columnInfos.get(index).selected ? 'H' : 32);
                    if (leftStock.highlightFlag == 'H') {
                        callHighlightIndex = index;
                    }
                    leftRows.add(leftRowA);
                    SparseArray<CellValue> rightRowA = ColumnIconFactory.buildYellowIcons(context, rightStock, dateList);
                    rightStock.highlightFlag = (char) (columnInfos.get(index).selected ? 'H' : 32);
                    if (rightStock.highlightFlag == 'H') {
                        putHighlightIndex = index;
                    }
                    rightRows.add(rightRowA);
                    index++;
                }
            }
            // The view is refreshed only after every list is complete, so the adapters never read
            // half-built rows from a successful pass.
            view.updateAdapters();
        } catch (Exception e) {
        }
    }

    /**
     * Asks for the quote of the selected underlying with request type 104. onEvent accepts a
     * StockInfo reply only if it carries that same type and stock code.
     */
    private void requestSelectedMenuHq() {
        try {
            if (selectedMenu != null) {
                byte marketCode = selectedMenu.marketCode;
                String stockCode = selectedMenu.stockCode;
                QuoteRequests.requestCmd10Type(app.mHqNet, marketCode, stockCode, 104);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * selectedDateIndex indexes selectedMenu.codes. A menu change keeps it while it is in range for
     * the new menu's codes and resets it to 0 otherwise. The chosen expiry is also stored with
     * setDqDate, and code 101 list events are compared against it.
     */
    public void requestStockData(boolean clearData) {
        try {
            if (selectedMenu != null) {
                // The app-wide cached list is emptied before the new request, so old contracts are
                // dropped before the new list arrives.
                app.mStockInfos.clear();
                StockQuoteItem stockInfo = new StockQuoteItem();
                stockInfo.marketCode = selectedMenu.marketCode;
                stockInfo.stockCode = selectedMenu.stockCode;
                // If the index is out of range for codes, get throws here, the catch below logs
                // it, and no request is sent.
                stockInfo.expiryDate = selectedMenu.codes.get(selectedDateIndex);
                stockInfo.startPosition = 0;
                stockInfo.requestCount = -1;
                // The expiry is stored before sending, so the list filter in onEvent already
                // compares against it when the reply arrives.
                QlMobileApp.getInstance().setDqDate(stockInfo.expiryDate);
                QuoteRequests.requestCmd27(app.mHqNet, stockInfo, dateList, clearData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The contents are replaced, not appended to. Because CopyOnWriteArrayList iterators work on a
     * snapshot, a reader iterating during the swap never hits a concurrent modification.
     */
    private void setStockList(List<StockInfo> stockInfos) {
        stockList.clear();
        stockList.addAll(stockInfos);
        rebuildLists();
    }

    /**
     * Returns the live list, which the next list reply will overwrite.
     */
    public CopyOnWriteArrayList<StockInfo> getStockList() {
        return stockList;
    }

    /**
     * Keeps the latest matching quote, which tradeSelected and the ll_bd click use to build the
     * stored contract info.
     */
    private void setSelectedStock(StockInfo resp) {
        selectedStock = resp;
        DebugLog.logDebug(logTag, "setData10: " + resp);
        view.showQuote(resp);
    }

    public List<Integer> getDateList() {
        return dateList;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public int getScrollRange() {
        return scrollRange;
    }

    /**
     * Row positions from the last rebuild where a side was flagged 'H'. They are 0 until a
     * highlight has been found.
     */
    public int getPutHighlightIndex() {
        return putHighlightIndex;
    }

    public int getCallHighlightIndex() {
        return callHighlightIndex;
    }

    /**
     * Pausing blocks only list replies (subcode 27) from rebuilding the rows. Quote replies are
     * still applied.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Put rows are the right-hand side and call rows the left-hand side, matching the split in
     * rebuildLists.
     */
    public CopyOnWriteArrayList<SparseArray<CellValue>> getPutRows() {
        return rightRows;
    }

    public CopyOnWriteArrayList<SparseArray<CellValue>> getCallRows() {
        return leftRows;
    }

    public CopyOnWriteArrayList<CellValue> getColumnInfos() {
        return columnInfos;
    }

    /**
     * Each expiry code becomes a label made of its Chinese year-month text and the days between it
     * and today. The dialog index therefore equals the index into codes.
     */
    private void showDateDialog() {
        if (selectedMenu != null) {
            String[] dateItems = new String[selectedMenu.codes.size()];
            int i = 0;
            for (int e : selectedMenu.codes) {
                dateItems[i] = DateUtils.getChineseYearMonth(e) + "(" + DateUtils.daysBetween(String.valueOf(e), DateUtils.getToday()) + "天)";
                i++;
            }
            MultiChoiceDialog dialog = new MultiChoiceDialog(context);
            dialog.showSelectionWithGravity(Gravity.CENTER, dateItems, new MultiChoiceDialog.ChoiceListener() {
                @Override
                public void onSelected(String selectedText, int selectedIndex) {
                    selectedDateIndex = selectedIndex;
                    view.setMonth(DateUtils.getChineseMonth(selectedMenu.codes.get(selectedDateIndex)));
                    requestStockData(true);
                    // This flag makes the next matching list reply under code 100 scroll the view
                    // to the marker. The posted runnable clears it afterwards.
                    needRefreshTitle = true;
                }
            });
            if (dialog.getWindow() != null) {
                dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            }
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // Moves the bottom-anchored dialog 60dp up from the screen's bottom edge.
            lp.y = (int) DensityUtils.dp2px(context, 60);
            dialog.getWindow().setAttributes(lp);
            dialog.show();
        }
    }

    /**
     * Labels follow the order of menuConfig.quotes, so the selected index maps straight back to
     * quotes.get.
     */
    private void showMenuDialog() {
        if (menuConfig != null) {
            String[] menu = new String[menuConfig.quotes.size()];
            int i = 0;
            for (StockQuoteItem info : menuConfig.quotes) {
                menu[i] = info.stockName;
                i++;
            }
            MultiChoiceDialog dialog = new MultiChoiceDialog(context);
            dialog.showSelectionWithGravity(Gravity.CENTER, menu, new MultiChoiceDialog.ChoiceListener() {
                @Override
                public void onSelected(String selectedText, int selectedIndex) {
                    // Changing the underlying keeps selectedDateIndex while it is in range for
                    // the new codes, and requests its quote before its list.
                    selectedMenu = menuConfig.quotes.get(selectedIndex);
                    if (selectedDateIndex >= selectedMenu.codes.size()) {
                        selectedDateIndex = 0;
                    }
                    requestSelectedMenuHq();
                    requestStockData(true);
                }
            });
            if (dialog.getWindow() != null) {
                dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            }
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            dialog.getWindow().setAttributes(lp);
            dialog.show();
        }
    }

    /**
     * Maps a row position to stockList indices as position × 2 for the left side and position × 2
     * + 1 for the right; position 3 gives 6 or 7. There is no catch here, so an out-of-range index
     * reaches the caller.
     */
    public void onPairItemClick(boolean isLeft, int position) {
        if (isLeft) {
            saveHyInfoAndNavigate(true, 4, stockList.get(position * 2));
        } else {
            saveHyInfoAndNavigate(true, 4, stockList.get(position * 2 + 1));
        }
    }

    /**
     * Uses the same index mapping as onPairItemClick but opens with movePoint 2. An out-of-range
     * position is logged rather than thrown.
     */
    public void onItemClick(boolean isLeft, int position) {
        try {
            if (isLeft) {
                saveHyInfoAndNavigate(true, 2, stockList.get(position * 2));
            } else {
                saveHyInfoAndNavigate(true, 2, stockList.get(position * 2 + 1));
            }
        } catch (Exception e) {
            DebugLog.logDebug(logTag, "onItemClickListener: " + e.getLocalizedMessage());
        }
    }

    /**
     * Uses the last accepted quote. Before any quote has arrived, selectedStock is null and
     * nothing happens.
     */
    public void tradeSelected() {
        saveHyInfoAndNavigate(false, 4, selectedStock);
    }

    /**
     * Both branches store name, market and code as JSON under "hyinfo", replacing the previous
     * value. The pair branch adds "C" for optionType 0 and "P" otherwise. A null stock stores
     * nothing and does not navigate.
     */
    private void saveHyInfoAndNavigate(boolean isPair, int movePoint, StockInfo stockInfo) {
        if (stockInfo != null) {
            if (isPair) {
                OrderStatusInfo pairInfo = new OrderStatusInfo();
                pairInfo.orderNo = stockInfo.name;
                pairInfo.orderDirection = stockInfo.market;
                pairInfo.stockCode = stockInfo.code;
                pairInfo.statusText = stockInfo.optionType == 0 ? "C" : "P";
                PrefsUtils.getInstance(context).putString("hyinfo", new Gson().toJson(pairInfo));
            } else {
                OrderStatusInfo info = new OrderStatusInfo();
                info.orderNo = stockInfo.name;
                info.orderDirection = stockInfo.market;
                info.stockCode = stockInfo.code;
                PrefsUtils.getInstance(context).putString("hyinfo", new Gson().toJson(info));
            }
            view.openSubPage(isPair, movePoint);
        }
    }

    /**
     * Retries loadConfig when no underlying has been chosen yet. It then updates the month label
     * and asks for the quote before the list, the same order the menu dialog uses.
     */
    public void refreshData() {
        try {
            if (selectedMenu == null) {
                loadConfig();
            }
            if (selectedMenu != null) {
                view.setMonth(DateUtils.getChineseMonth(selectedMenu.codes.get(selectedDateIndex)));
                requestSelectedMenuHq();
                requestStockData(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles only events of type 0, with code 100 or 101 and subcode 10 (quote) or 27 (list).
     * Every other combination falls through without effect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TradeEvent event) {
        int type = event.getType();
        int code = event.getWhat();
        int subcode = event.getArg1();
        DebugLog.logInfo(logTag, "onEvent--->type:" + type + "--->[" + code + "," + subcode + "]");
        // 按事件类型、主码、子码分发
        switch (type) {
            case 0:
                switch (code) {
                    case 100:
                        switch (subcode) {
                            case 10:
                                try {
                                    if (event.getData() instanceof StockInfo) {
                                        StockInfo v = (StockInfo) event.getData();
                                        // The requestType and code checks drop replies meant for
                                        // other requests or for an underlying chosen earlier.
                                        if (v != null && v.requestType == 104
                                                && !StringUtils.isEmpty(v.code)
                                                && selectedMenu != null
                                                && !StringUtils.isEmpty(selectedMenu.stockCode)
                                                && v.code.equals(selectedMenu.stockCode)) {
                                            setSelectedStock((StockInfo) event.getData());
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 27:
                                // Under code 100, a list reply needs only a matching underlying.
                                // The 101 branch below also checks the expiry.
                                if (!paused && event.getData() instanceof PositionSummary) {
                                    PositionSummary stockInfo = (PositionSummary) event.getData();
                                    if (stockInfo != null
                                            && !StringUtils.isEmpty(stockInfo.stockCode)
                                            && selectedMenu != null
                                            && !StringUtils.isEmpty(selectedMenu.stockCode)
                                            && stockInfo.stockCode.equals(selectedMenu.stockCode)) {
                                        setStockList(stockInfo.positions);
                                        if (needRefreshTitle) {
                                            // The scroll is posted 5 ms later instead of running
                                            // at once, so it happens after the current event
                                            // finishes and reads the freshly replaced list.
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    view.scrollToMarker(getStockList());
                                                    needRefreshTitle = false;
                                                }
                                            }, 5);
                                        }
                                        // Only the first accepted list reveals the content. One
                                        // second later, message 1234 reaches the handler, which
                                        // handleMessage turns into scrollToEnd.
                                        if (firstLoad) {
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    view.showContent();
                                                    view.scrollToMarker(getStockList());
                                                }
                                            }, 5);
                                            firstLoad = false;
                                            handler.sendEmptyMessageDelayed(1234, 1000);
                                        }
                                    }
                                }
                                break;
                        }
                        break;
                    case 101:
                        switch (subcode) {
                            case 10:
                                if (event.getData() instanceof StockInfo) {
                                    StockInfo v = (StockInfo) event.getData();
                                    if (v != null && v.requestType == 104
                                            && !StringUtils.isEmpty(v.code)
                                            && selectedMenu != null
                                            && !StringUtils.isEmpty(selectedMenu.stockCode)
                                            && v.code.equals(selectedMenu.stockCode)) {
                                        setSelectedStock((StockInfo) event.getData());
                                    } else {
                                        // Quotes that fail the checks are only logged as JSON. v
                                        // cannot be null here, because instanceof already excluded
                                        // null.
                                        Log.d("我是脏数据:", new Gson().toJson(v));
                                    }
                                }
                                break;
                            case 27:
                                if (!paused && event.getData() instanceof PositionSummary) {
                                    PositionSummary stockInfo = (PositionSummary) event.getData();
                                    if (stockInfo != null
                                            && !StringUtils.isEmpty(stockInfo.stockCode)
                                            && selectedMenu != null
                                            && !StringUtils.isEmpty(selectedMenu.stockCode)
                                            && stockInfo.stockCode.equals(selectedMenu.stockCode)
                                            && stockInfo.quantity == QlMobileApp.getInstance().getDqDate()) {
                                        DebugLog.logDebug(logTag, "onEvent: " + "mStockInfos = " + stockInfo.positions.size()
                                                + "dqDate = " + QlMobileApp.getInstance().getDqDate());
                                        setStockList(stockInfo.positions);
                                    }
                                }
                                break;
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Only what 1234, sent after the first list load, has an effect. Any other message is just
     * logged.
     */
    public void handleMessage(Message msg) {
        DebugLog.logInfo(logTag, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 1234:
                view.scrollToEnd();
                break;
        }
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIdResources.ll_month) {
            //日期选择框
            showDateDialog();
        } else if (id == ViewIdResources.ll_bd) {
            // Stores the last quote as non-pair info and opens with movePoint 2, whereas
            // tradeSelected uses 4 for the same data.
            saveHyInfoAndNavigate(false, 2, selectedStock);
        } else if (id == ViewIdResources.tv_rgou) {
            // Each toggle tracks only its own flag. Selecting one does not reset the other flag,
            // even though showBothColumns acts on the view.
            if (!rgouSelected) {
                rgouSelected = true;
                view.showFirstColumnsOnly();
            } else {
                rgouSelected = false;
                view.showBothColumns();
            }
        } else if (id == ViewIdResources.tv_rgu) {
            if (!rguSelected) {
                rguSelected = true;
                view.showSecondColumnsOnly();
            } else {
                rguSelected = false;
                view.showBothColumns();
            }
        } else if (id == ViewIdResources.iv_title) {
            showMenuDialog();
        }
    }
}
