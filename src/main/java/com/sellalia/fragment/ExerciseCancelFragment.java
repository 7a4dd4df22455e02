/*
 * Lists exercise orders that can still be cancelled and lets the user cancel one per row. initData
 * reads column titles and keys from the "xqcd" section, builds gray header cells and calls
 * queryCancellable. The reply with arg1 237 is parsed into rows that also keep the market code,
 * stock code and order date. bindItem gives each row's iv_right view a CancelClickListener bound
 * to that row, and a click sends requestCancel tagged 214. A reply with arg1 214 is shown in a
 * dialog. The list reloads whenever the fragment is shown again.
 */
package com.sellalia.fragment;

import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.AppResources.ColorResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.bean.DetailRequest;
import com.sellalia.bean.QueryItem;
import com.sellalia.bean.TradeRequestBase;
import com.sellalia.protocol.RecordTable;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.QuoteFormatUtils;
import com.sellalia.view.LinkageHScrollView;

public class ExerciseCancelFragment extends BaseOrderQueryFragment {
    /**
     * Maps field key to title. Its distinct keys are also the values copied into each row in
     * parseResult.
     */
    private SparseArray<String> columnNames;
    private int selectedPosition = -1;

    @Override
    public void initData() {
        super.initData();
        tradeConfig = app.getTradMIniFile();
        columnNames = new SparseArray<>();
        int num = tradeConfig.getInt("xqcd", "num", 0);
        for (int i = 0; i < num; i++) {
            String filedName = "filed" + (i + 1);
            String value = tradeConfig.getValue("xqcd", filedName, "");
            String title = QuoteFormatUtils.extractField(value, 1, ',');
            // The key is the integer in comma-field 2 of the config entry.
            int filedKey = QuoteFormatUtils.parseFieldInt(value, 2, ',');
            columnIds.add(filedKey);
            columnNames.put(filedKey, title);
        }
        for (int key : columnIds) {
            TextView orderColumn = new TextView(context);
            orderColumn.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, LinearLayout.LayoutParams.MATCH_PARENT));
            orderColumn.setGravity(Gravity.CENTER);
            orderColumn.setText(columnNames.get(key));
            orderColumn.setTextColor(ContextCompat.getColor(context, ColorResources.text_gray));
            orderColumn.setTextSize(14);
            orderColumn.setBackgroundColor(ContextCompat.getColor(context, ColorResources.bg_gray));
            groupLayout.addView(orderColumn);
        }
        // Queried only after the columns exist, so the reply can be mapped to them.
        queryCancellable();
    }

    @Override
    public void bindItem(AdapterViewHolder item, QueryItem dataItem) {
        LinearLayout groupLayout = (LinearLayout) item.findView(ViewIdResources.ll_group);
        groupLayout.removeAllViews();

        LinkageHScrollView scrollView = (LinkageHScrollView) item.findView(ViewIdResources.lhsv);
        addScrollView(scrollView);

        for (int i = 0, isize = columnIds.size(); i < isize; i++) {
            TextView orderColumn = new TextView(context);
            orderColumn.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, LinearLayout.LayoutParams.WRAP_CONTENT));
            orderColumn.setGravity(Gravity.CENTER);
            int color = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(ColorResources.ql_text_main);
            int filed = columnIds.get(i);
            orderColumn.setTextColor(color);
            orderColumn.setText(dataItem.columnValues.get(filed));
            groupLayout.addView(orderColumn);
        }
        //撤单
        View cancelImage = item.findView(ViewIdResources.iv_right);
        // A new listener per binding captures this row's item, so a reused row view cancels the
        // item it currently shows.
        cancelImage.setOnClickListener(new CancelClickListener(dataItem));
    }

    @Override
    public void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        DebugLog.logInfo("OrderCancelFragment", "what:" + msg.what + " arg1:" + msg.arg1);
        // Only the 237 reply swaps the loading view for the list. The 214 cancel reply leaves the
        // list as it is and does not refresh it.
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 237 && msg.obj instanceof RecordTable) {
                    bufferLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    parseResult((RecordTable) msg.obj);
                } else if (msg.arg1 == 214 && msg.obj instanceof RecordTable) {
                    // Field 20 of the cancel reply is read and shown through showErrorDialog after
                    // a fixed label.
                    String orderNo = ((RecordTable)msg.obj).getString(20);
                    showErrorDialog("委托编号:" + orderNo);
                }
                break;
        }
    }

    /*
        * 查询可撤单
        * */
    private void queryCancellable() {
        // Points the shared connection at this fragment's handler, so the reply lands in
        // handleMessage2.
        app.mTradeqqNet.setHandler(handler);
        TradeRequestBase request = new TradeRequestBase();
        request.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        request.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
        app.mTradeqqNet.queryCancellable(request);
    }

    private void parseResult(RecordTable response) {
        // A reply that arrives after the fragment is detached is dropped.
        if (getActivity() == null) {
            return;
        }
        // Clearing first makes each reply replace the list instead of appending to it.
        rows.clear();
        int len = response.getRowCount();
        for (int i = 0; i < len; i++) {
            response.moveToRow(i);
            QueryItem item = new QueryItem();
            item.contractName = response.getString(26).trim();
            // Fields 7, 20 and 21 are kept on the item because cancelOrder sends them back. They
            // need not be among the displayed columns.
            item.marketCode = response.getInt(7);
            item.stockCode = response.getString(20);
            item.orderDate = response.getString(21);
            item.columnValues.clear();
            // Copies one value per distinct key, in ascending key order. bindItem reads them by
            // key, so display order still follows columnIds.
            for (int j = 0; j < columnNames.size(); j++) {
                int key = columnNames.keyAt(j);
                item.columnValues.put(key, response.getString(key));
            }
            rows.add(item);
        }
        adapter.replaceAll(rows);
    }

    private void cancelOrder(QueryItem item) {
        app.mTradeqqNet.setHandler(handler);
        DetailRequest request = new DetailRequest();
        request.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        request.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
        // The request reuses generic fields: requestType carries the market code and startDate
        // carries the order date. The 214 passed along is the arg1 that handleMessage2 matches on
        // the reply.
        request.requestType = item.marketCode;
        request.stockCode = item.stockCode;
        request.startDate = item.orderDate;
        app.mTradeqqNet.requestCancel(request,214);
    }

    private class CancelClickListener implements View.OnClickListener {
        private final QueryItem item;
        public CancelClickListener(QueryItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            cancelOrder(item);
        }
    }

    @Override
    public void onHiddenChanged(boolean hide) {
        super.onHiddenChanged(hide);
        if (!hide) {
            // Refreshes each time the tab becomes visible, since nothing here reloads the list
            // after a cancel.
            queryCancellable();
        }
    }

}
