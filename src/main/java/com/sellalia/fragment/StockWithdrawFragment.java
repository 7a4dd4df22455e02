/*
 * Lists the stock account's entrusts in a grid whose columns scroll sideways together, and sends a
 * cancel for the one the user confirms. initData builds the column ids and header cells, then asks
 * for the list. Replies come back through handleMessage2, which turns a list reply into QueryItems
 * for a new EntrustListAdapter. showCancelDialog opens a confirm dialog, and OK sends the cancel
 * through queryHolding. A success reply closes the dialog and requests the list again one second
 * later. Each request first registers this fragment's handler with the app's trade network object.
 */
package com.sellalia.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellalia.AppResources.ColorResources;
import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.adapter.EntrustListAdapter;
import com.sellalia.app.IClickCallBack;
import com.sellalia.bean.AccountSummary;
import com.sellalia.bean.OrderInfo;
import com.sellalia.bean.QueryItem;
import com.sellalia.protocol.RecordTable;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.SortUtils;
import com.sellalia.view.LinkageHScrollView;

import java.util.ArrayList;
import java.util.List;

public class StockWithdrawFragment extends BaseFragment implements LinkageHScrollView.ScrollListener {

    private static final String TAG = StockWithdrawFragment.class.getSimpleName();

    /**
     * Header row. initData adds one text cell to it for each column id.
     */
    private LinearLayout listContainer;
    private ListView listView;
    private int textColor;
    private int dividerColor;
    private final List<Integer> columnIds = new ArrayList<>();
    /**
     * Every registered scroll view. A scroll on any one of them is copied to all the rest by
     * onScrolled.
     */
    private final List<LinkageHScrollView> scrollViews = new ArrayList<>();
    /**
     * Reused across replies: each list reply clears and refills it, then hands it to a fresh
     * adapter.
     */
    private final List<QueryItem> entrustList = new ArrayList<>();

    public static StockWithdrawFragment newInstance(Bundle args) {
        StockWithdrawFragment fragment = new StockWithdrawFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutResources.ql_fragment_stock_withdraw, container, false);
        return rootView;
    }

    @Override
    public void initView() {
        // Both colors come from the skin manager and are read here, before initData builds the
        // header cells that use them.
        dividerColor = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(ColorResources.ql_divider);
        textColor = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(ColorResources.ql_text_main);

        rootView.findViewById(ViewIdResources.tv_name).setBackgroundColor(dividerColor);
        LinkageHScrollView linkageHScrollView = rootView.findViewById(ViewIdResources.lhsv);
        // Registers the header's horizontal scroll view, so onScrolled keeps it aligned with any
        // other registered view.
        addScrollView(linkageHScrollView);

        listContainer = rootView.findViewById(ViewIdResources.ll_group);
        listView = rootView.findViewById(ViewIdResources.lv_stock_grid);
    }

    @Override
    public void initData() {
        // The order here is the column order. The same list goes to the adapter, so header cells
        // and row cells line up. It is cleared first, so a repeated initData call rebuilds the
        // same eleven ids and header cells.
        columnIds.clear();
        columnIds.add(20);
        columnIds.add(39);
        columnIds.add(38);
        columnIds.add(22);
        columnIds.add(42);
        columnIds.add(40);
        columnIds.add(35);
        columnIds.add(36);
        columnIds.add(10);
        columnIds.add(5);
        columnIds.add(7);

        for (Integer columnId : columnIds) {
            TextView textView = new TextView(context);
            // Each cell is a fifth of the screen wide, so the eleven columns span 11/5 of the
            // screen. For example, with screenWidth 1080 each cell is 216 px and the row is 2376
            // px, and the columns past the screen edge are reached by scrolling.
            textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.CENTER);
            textView.setText(SortUtils.getFieldName(columnId));
            textView.setTextColor(textColor);
            textView.setPadding(0, 15, 0, 15);
            textView.setTextSize(16f);
            textView.setBackgroundColor(dividerColor);
            listContainer.addView(textView);
        }

        // The list request goes out only after the header cells exist.
        requestWithdrawList();
    }

    @Override
    public void handleMessage2(Message msg) {
        DebugLog.logError(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            // msg.obj is cast straight to String and shown in an error dialog.
            case -100:
                String errMsg = (String) msg.obj;
                showErrorDialog(errMsg);
                break;
            case 100:
                // arg1 tells the reply kinds apart. 7 is the entrust list asked for by
                // requestWithdrawList, and 28 is the result of the cancel sent by queryHolding.
                if (msg.arg1 == 7) {
                    if (msg.obj instanceof RecordTable) {
                        RecordTable responsePacket = (RecordTable) msg.obj;
                        parseEntrustPacket(responsePacket);
                    }
                } else if (msg.arg1 == 28) {
                    if (msg.obj instanceof RecordTable) {
                        RecordTable responsePacket = (RecordTable) msg.obj;
                        Log.d(TAG, "handlerRecvMsg: mdbf =" + responsePacket);
                    }
                    // The toast and the dialog close happen whether or not msg.obj is a
                    // RecordTable. cancel acts on the dialog opened by showConfirmDialog.
                    Toast.makeText(context, "撤单成功", Toast.LENGTH_SHORT).show();
                    dialog.cancel();
                    // A no-argument Handler uses the calling thread's looper, so the reload runs
                    // on that thread 1000 ms later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestWithdrawList();
                        }
                    }, 1000);
                }
                break;
            case 102:
                if (msg.obj instanceof String) {
                    String err = (String) msg.obj;
                    showErrorDialog(err);
                }
                break;
        }
    }

    /**
     * Each added view reports its scrolls to onScrolled, and it is moved whenever another added
     * view scrolls.
     */
    public void addScrollView(LinkageHScrollView scrollView) {
        scrollView.setOnScrollViewListener(this);
        scrollViews.add(scrollView);
    }

    @Override
    public void onScrolled(LinkageHScrollView scrollView, int l, int t, int oldl, int oldt) {
        // Skips the view that reported the scroll and moves every other one to the same offsets,
        // where l is the new horizontal offset.
        for (LinkageHScrollView linkageHScrollView : scrollViews) {
            if (scrollView != linkageHScrollView)
                linkageHScrollView.smoothScrollTo(l, t);
        }
    }

    /**
     * 请求委托列表
     */
    private void requestWithdrawList() {
        //注册监听
        app.mTradegpNet.setHandler(handler);

        // Only the two credential fields are filled. The list is requested as query type 7, and
        // handleMessage2 parses replies tagged with arg1 7.
        AccountSummary summary = new AccountSummary();
        summary.token = app.gpAccountInfo.basicInfo.fundAccount;
        summary.sessionId = app.gpAccountInfo.basicInfo.tradePassword;
        app.mTradegpNet.queryByType(summary, 7);
    }

    /**
     * 查询持仓
     */
    private void queryHolding(QueryItem item) {
        // Despite the method name, this sends the 146/28 cancel for the chosen entrust. The handler is
        // set again first so the reply reaches this fragment.
        DebugLog.logInfo(TAG, "[146,10] 查询股票持仓");
        app.mTradegpNet.setHandler(handler);

        // The cancel carries the entrust's shareholder account, its market code, its entrust
        // number and the value that parseEntrustPacket read from column 35.
        OrderInfo orderInfo = new OrderInfo();

        orderInfo.fundAccount = app.gpAccountInfo.basicInfo.fundAccount;
        orderInfo.tradePassword = app.gpAccountInfo.basicInfo.tradePassword;
        orderInfo.shareholderAccount = item.shareholderAccount;
        orderInfo.marketCode = item.marketCode;
        orderInfo.extraInfo1 = item.entrustNo;//委托序号
        orderInfo.extraInfo2 = item.extraInfo2;
        app.mTradegpNet.sendOrder(orderInfo);
    }

    /**
     * 解析委托列表
     */
    private void parseEntrustPacket(RecordTable responsePacket) {
        // Cleared first, so a reload replaces the previous rows instead of adding to them.
        entrustList.clear();

        int count = responsePacket.getRowCount();
        for (int i = 0; i < count; i++) {

            // Sets the table's current row, which all the getString and getInt calls below read
            // from.
            responsePacket.moveToRow(i);

            QueryItem queryItem = new QueryItem();
            queryItem.field26 = responsePacket.getString(26);
            queryItem.field33 = responsePacket.getString(33);
            queryItem.entrustPrice = responsePacket.getString(39);
            queryItem.entrustAmount = responsePacket.getString(38);
            queryItem.field36 = responsePacket.getString(36);
            queryItem.field46 = responsePacket.getString(46);
            queryItem.field43 = responsePacket.getString(43);
            queryItem.field42 = responsePacket.getString(42);
            queryItem.field69 = responsePacket.getString(69);
            queryItem.field25 = responsePacket.getString(25);
            queryItem.field23 = responsePacket.getString(23);
            queryItem.field24 = responsePacket.getString(24);
            // Column 35 is read twice: into extraInfo2, which queryHolding sends with the cancel,
            // and into field35.
            queryItem.extraInfo2 = responsePacket.getString(35);
            queryItem.entrustStatus = responsePacket.getString(41);
            queryItem.field22 = responsePacket.getString(22);
            queryItem.entrustType = responsePacket.getString(21);
            queryItem.shareholderAccount = responsePacket.getString(5);
            // These column 7 and column 10 values are what the cancel later sends as the market
            // code and the entrust number.
            queryItem.marketCode = responsePacket.getInt(7);
            queryItem.entrustNo = responsePacket.getString(10);
            queryItem.stockCode = responsePacket.getString(8);
            queryItem.stockName = responsePacket.getString(9);
            queryItem.field35 = responsePacket.getString(35);
            queryItem.field17 = responsePacket.getString(17);
            entrustList.add(queryItem);
        }

        // Each reply gets a new adapter built with the current column ids and this fragment.
        // setData runs after setAdapter.
        EntrustListAdapter entrustGridAdapter = new EntrustListAdapter(getActivity(), screenWidth, columnIds, this);
        listView.setAdapter(entrustGridAdapter);
        entrustGridAdapter.setData(entrustList);
    }

    /**
     * 显示撤单对话框
     */
    public void showCancelDialog(QueryItem queryItem) {
        // Shows the fund account from the app, followed by eight fields of the chosen entrust in
        // this order.
        ArrayList<String> labels = new ArrayList<>();
        labels.add("资金账号：" + app.gpAccountInfo.basicInfo.fundAccount);
        labels.add("股东账号：" + queryItem.shareholderAccount);
        labels.add("委托编号：" + queryItem.entrustNo);
        labels.add("委托状态：" + queryItem.entrustStatus);

        labels.add("证券代码：" + queryItem.stockCode);
        labels.add("证券名称：" + queryItem.stockName);
        labels.add("委托类别：" + queryItem.entrustType);
        labels.add("委托价格：" + queryItem.entrustPrice);
        labels.add("委托数量：" + queryItem.entrustAmount);
        showConfirmDialog("委托撤单", "您确定要撤单吗？", labels, queryItem);
    }

    private void showConfirmDialog(String title, String message, ArrayList<String> labels, QueryItem item) {
        // Any dialog still showing is cancelled, dismissed and dropped, so the shared dialog field
        // refers to the newest confirm dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
            dialog.dismiss();
            dialog = null;
        }
        dialog = new DialogUtils(context, title, message, labels, false);
        dialog.show();
        dialog.setonClick(new IClickCallBack() {
            @Override
            public void onClickOk() {
                // OK sends the cancel but leaves the dialog open. The success branch in
                // handleMessage2 is what closes it.
                queryHolding(item);
            }

            @Override
            public void onClickCancel() {
                // Cancel only dismisses the dialog and sends no request.
                dialog.dismiss();
            }
        });
    }
}
