/*
 * Drives the futures quote screen. start reads tab titles and pushed column definitions from the
 * futures config, shows them through the view, and requests the selected tab's ranked quote list.
 * Tab clicks, column header clicks and the name header click update selection and sort state, then
 * call reload, which restarts from row 0 with a 20-row page. loadMore asks again with the page
 * grown by 20. Requests run on a new thread, and the network object is given the activity's
 * handler before each one.
 */
package com.sellalia.futures;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.sellalia.app.IndexedValue;
import com.sellalia.app.QlMobileApp;
import com.sellalia.bean.ProtocolSettings;
import com.sellalia.protocol.QuoteRequests;
import com.sellalia.stockmarket.MarketUtils;
import com.sellalia.stockmarket.SortColumn;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.IniFileReader;
import com.sellalia.utils.QuoteFormatUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

class FuturesPresenter {
    private final static String TAG = FuturesPresenter.class.getSimpleName();
    private final QlMobileApp app;
    private final IniFileReader config;
    private final FuturesView view;
    /**
     * Tabs built from futures_titles; selectedIndex points into this list.
     */
    private ArrayList<SortColumn> titles;
    /**
     * Column headers built from futures_push; ids keep their config position even when empty
     * entries are skipped.
     */
    private ArrayList<SortColumn> pushFields;
    /**
     * Push index of each column in config order, handed to the list adapters through
     * getPushIndexes; stays null while dn is 0.
     */
    private List<Integer> pushIndexes;
    private final Handler handler;

    /**
     * Index into titles of the tab whose data is requested.
     */
    private int selectedIndex = 0;
    /**
     * Field codes read from field_push and sent with every request.
     */
    private byte[] pushFieldCodes;

    /**
     * Paging and sort state packed into each request; sortType carries the 0x80 bit while the
     * sorted column shows ↑.
     */
    private int startPos;
    private int pageSize = 20;
    private int sortType;

    public FuturesPresenter(FuturesView view, Context context, QlMobileApp app, Handler handler){
        this.app = app;
        this.view = view;
        this.handler = handler;
        config = app.getFuturesCfg();
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(IndexedValue mIndexedValue) {

    }

    //从配置文件获取标题栏、列表推送字段，并请求首个标题的数据
    public void start() {
        // Titles must be built before the request reads titles.get(selectedIndex), and the codes
        // before the request packs them, so start needs at least one configured title.
        initTitles();
        initPushFields();
        initPushFieldCodes();
        view.showLoading();
        requestFutures(titles.get(selectedIndex));
    }

    /**
     * 列表推送数据
     */
    private void initPushFieldCodes() {
        // field_push is a comma-separated list of integers, each cast to a byte; an entry that
        // fails to parse is logged and its slot stays 0.
        String field_push = config.getValue("futures_push", "field_push", "");
        DebugLog.logInfo(TAG, "futures_push field_push = " + field_push);
        String field_codes[] = field_push.split(",");
        int len = field_codes.length;
        if (len > 0) {
            pushFieldCodes = new byte[len];
            for (int j = 0; j < len; j++) {
                try {
                    pushFieldCodes[j] = (byte) Integer.parseInt(field_codes[j]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 请求期货数据
     *
     * @param column
     */
    private void requestFutures(SortColumn column) {
        // MarketUtils splits the tab's sort code into a market and a stock type. These go into the
        // settings together with sort type, start row and page size, and the byte and short casts
        // keep only the low bits of each.
        int MsortMarket = Integer.parseInt(column.getSortCode());
        int mMarket[] = MarketUtils.toMarketAndType(MsortMarket);
        int mSortMarket = mMarket[0];
        int mStockType = mMarket[1];
        DebugLog.logDebug(TAG, "期货requestQH-->标题:" + column.getTitle() + " id:" + column.getId());
        final ProtocolSettings settings = new ProtocolSettings();
        settings.protocolId = (byte) mSortMarket;
        settings.majorVersion = (byte) mStockType;
        settings.minorVersion = (byte) sortType;
        settings.flags = (short) startPos;
        settings.sessionId = (short) pageSize;
        final byte[] field_codes = pushFieldCodes;
        final byte[] field_codes_jcs = pushFieldCodes;
        app.mHqNet.setHandler(handler);
        DebugLog.logDebug(TAG, "request QH:请求期货 ："
                + "mSortMarket->  " + mSortMarket
                + "  mStockType->" + mStockType
                + "  curSortType->" + sortType
                + "  curStartPos->" + startPos
                + "  curRequestNum->" + pageSize);
        // The request is sent on a new thread, so the calling thread does not wait on the network.
        new Thread(new Runnable() {
            @Override
            public void run() {
                QuoteRequests.requestRankCustom(app.mHqNet, settings, 17, field_codes, field_codes_jcs);
            }
        }).start();
    }

    /**
     * 初始化推送字段
     */
    private void initPushFields() {
        //初始化推送字段
        pushFields = new ArrayList<>();
        // Each of d1 to dN holds a title and, after a comma, a field that parseFieldInt splits on
        // ':' to get the push index. That index is stored both in pushIndexes and as the column's
        // sort code.
        int displayCount = 0;
        displayCount = config.getInt("futures_push", "dn", 0);
        if (displayCount == 0) {
            DebugLog.logError(TAG, "初始化推送字段为空");
        } else {
            pushIndexes = new ArrayList<>();
            for (int i = 0; i < displayCount; i++) {
                String key = "d" + String.valueOf(i + 1);
                String field = config.getValue("futures_push", key, "");
                if (!field.equals("")) {
                    String title = QuoteFormatUtils.extractField(field, 1, ',');
                    String fieldIndexStr = QuoteFormatUtils.extractField(field, 2, ',');
                    int pushIndex = QuoteFormatUtils.parseFieldInt(fieldIndexStr, 1, ':');
                    pushIndexes.add(pushIndex);
                    SortColumn column = new SortColumn();
                    column.setTitle(title);
                    column.setSortCode(String.valueOf(pushIndex));
                    column.setId(String.valueOf(i));
                    column.setSelectState(0);
                    pushFields.add(column);
                }
            }

            if (pushFields != null && pushFields.size() > 0) {
                view.showRightTitles(pushFields);
            }
        }
    }

    /**
     * 标题栏
     */
    //读取配置文件，初始化期货标题栏
    private void initTitles() {
        // Each of c1 to cN holds a title and, after a comma, a sort code. Only the c1 entry starts
        // selected, and empty entries are skipped without renumbering ids.
        titles = new ArrayList<>();
        int titleCount = 0;
        titleCount = config.getInt("futures_titles", "cn", 0);

        if (titleCount == 0) {
            DebugLog.logError(TAG, "初始化标题栏为空");
        } else {
            for (int i = 0; i < titleCount; i++) {
                String key = "c" + String.valueOf(i + 1);
                String column = config.getValue("futures_titles", key, "");
                if (!column.equals("")) {
                    String title = QuoteFormatUtils.extractField(column, 1, ',');
                    String sortString = QuoteFormatUtils.extractField(column, 2, ',');
                    SortColumn column3 = new SortColumn();
                    if (i == 0) {
                        column3.setSelectState(1);
                    }
                    column3.setTitle(title);
                    column3.setSortCode(sortString);
                    column3.setId(String.valueOf(i));
                    titles.add(column3);
                }
            }

            if (titles != null && titles.size() > 0) {
                view.showSubtitles(titles);
            }
        }
    }


    /**
     * 点击标题
     *
     * @param view
     * @param item
     */
    public void onTitleClick(View view, Object item) {
        // Matches tabs by id, marks the clicked one selected and all others not, then reloads
        // before redrawing the tabs.
        SortColumn column = (SortColumn) item;
        for (int i = 0; i < titles.size(); i++) {
            if (column.getId().equals(titles.get(i).getId())) {
                titles.get(i).setSelectState(1);
                // selectedIndex is the clicked title's position in the list.
                selectedIndex = i;
            } else {
                titles.get(i).setSelectState(0);
            }
        }

        reload();
        this.view.showSubtitles(titles);
    }

    /**
     * 点击右边列表上标题
     */
    public void onColumnClick(SortColumn column) {
        // The clicked column's sort field comes from MarketUtils.toSortField of its push index,
        // and its title arrow flips on each click. For example, if toSortField gives 5, a plain
        // title gets ↓ and sortType 5. A second click gives ↑ and 5 | 0x80 = 133, and a third
        // gives ↓ and 5 again. Other columns lose their arrow and selection.
        if (pushFields == null || pushFields.size() < 1) return;
        for (int i = 0; i < pushFields.size(); i++) {
            SortColumn column1 = pushFields.get(i);
            if (column.getId().equals(pushFields.get(i).getId())) {// click
                sortType = MarketUtils.toSortField(Integer.parseInt(column1.getSortCode()));
                if (column1.getTitle().endsWith("↑")) {// ↑
                    column1.setTitle(column1.getTitle().substring(0, column1.getTitle().length() - 1) + "↓");
                    sortType &= 0x7f;
                } else if (column1.getTitle().endsWith("↓")) {
                    column1.setTitle(column1.getTitle().substring(0, column1.getTitle().length() - 1) + "↑");
                    sortType |= 0x80;
                } else {
                    column1.setTitle(column1.getTitle() + "↓");
                    sortType &= 0x7f;
                }
                column1.setSelectState(1);
                pushFields.set(i, column1);
            } else if (column1.getTitle().endsWith("↑") || column1.getTitle().endsWith("↓")) {// not_click
                column1.setTitle(column1.getTitle().substring(0, column1.getTitle().length() - 1));
                column1.setSelectState(0);
                pushFields.set(i, column1);
            }
        }
        if (pushFields != null && pushFields.size() > 0) {
            view.showRightTitles(pushFields);
        }

        reload();
    }

    /**
     * 点击名称
     */
    public void onNameClick() {
        // Clears every column's arrow and selection and sets sortType back to 0 before reloading.
        if (pushFields == null || pushFields.size() < 1) return;
        for (int i = 0; i < pushFields.size(); i++) {
            SortColumn column = pushFields.get(i);
            if (column.getTitle().endsWith("↑") || column.getTitle().endsWith("↓")) {// not_click
                column.setTitle(column.getTitle().substring(0, column.getTitle().length() - 1));
                column.setSelectState(0);
                pushFields.set(i, column);
            }
        }
        if (pushFields != null && pushFields.size() > 0) {
            view.showRightTitles(pushFields);
        }
        sortType = 0;
        reload();
    }

    /**
     * 重新请求期货数据
     */
    private void reload() {
        // Starts over from row 0 with a 20-row page and shows the loading view.
        startPos = 0;
        pageSize = 20;
        view.showLoading();
        requestFutures(titles.get(selectedIndex));
    }

    /**
     * 列表滚动
     */
    public void loadMore() {
        // Keeps the start at row 0 and widens the page by 20, so successive calls ask for 40, then
        // 60 rows; no loading view is shown.
        startPos = 0;
        pageSize += 20;
        requestFutures(titles.get(selectedIndex));
    }

    /**
     * Returns the live list, which stays null until initPushFields reads a non-zero dn.
     */
    public List<Integer> getPushIndexes() {
        return pushIndexes;
    }
}
