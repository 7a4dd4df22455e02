/*
 * Lists combined exercise orders in a table whose columns come from the "opt_组合行权委托" section of
 * the trade config, and sends a cancel request for the order the user confirms. initData reads the
 * function ids and the column layout, builds the header views and sends the first query; a
 * matching reply in handleMessage2 is parsed into rows for the adapter. Tapping a row's name or
 * value area toggles its selection, while its right-hand button opens a confirm dialog whose
 * listener cancels the row stored in queryValues. Replies with arg1 214 or 4 show an order number
 * and trigger a new query a second later, and the list is queried again each time the fragment is
 * shown again.
 */
package com.sellalia.qqtrade.fragment;

import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.AppResources;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.bean.DetailRequest;
import com.sellalia.bean.QueryItem;
import com.sellalia.bean.TradeRequestBase;
import com.sellalia.fragment.BaseOrderQueryFragment;
import com.sellalia.protocol.RecordTable;
import com.sellalia.protocol.RecordTable;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.QuoteFormatUtils;
import com.sellalia.view.LinkageHScrollView;
import com.sellalia.view.OrderConfirmDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 组合行权委托撤单
 */
public class HeBinExerciseCancelFragment extends BaseOrderQueryFragment {

    /**
     * Set when a row's confirm button is clicked and read by confirmListener, so a confirmed
     * cancel targets the row whose dialog was opened last.
     */
    private QueryItem queryValues;  //需要撤单处理的数据
    /**
     * Index into rows of the row clicked last, or -1; reset whenever a new query result replaces
     * rows.
     */
    private int selectedRow = -1;   //已选择条目
    /**
     * Field key of config column c1, which parseOrders reads into each row's contractName instead
     * of a value cell.
     */
    private int firstColumnKey; //第一列的key

    private SparseArray<String> columnNames; //存储列名
    private int orderFuncId = 0; // 委托功能号
    private int queryFuncId = 0; // 查询功能号


    /**
     * 行操作确认回调
     */
    private OrderConfirmDialog.ConfirmListener confirmListener = new OrderConfirmDialog.ConfirmListener() {
        @Override
        public void onConfirm() {
            // Does nothing when no row has been chosen.
            if (queryValues != null)
                cancelOrder(queryValues);
        }
    };


    @Override
    public void initData() {
        super.initData();
        tradeConfig = app.getTradeCfg();
        columnNames = new SparseArray<>();

        int size = tradeConfig.getInt("opt_组合行权委托", "cn", 0); // 列数量（可查询字段的数量）
        String functionStr = tradeConfig.getValue("opt_组合行权委托", "func1", ""); // 功能号
        // func1 holds both ids separated by commas: field 1 becomes orderFuncId and field 2
        // becomes queryFuncId, and both go with every query.
        orderFuncId = QuoteFormatUtils.parseFieldInt(functionStr, 1, ',');
        queryFuncId = QuoteFormatUtils.parseFieldInt(functionStr, 2, ',');
        // Each cN entry is split on commas: field 1 is the header text and field 3 holds the key
        // in its ':'-separated field 1. With cn = 4, c1 sets the name header and firstColumnKey,
        // and c2 to c4 add three header views and three keys to columnIds.
        for (int i = 0; i < size; i++) {
            String columnID = "c" + (i + 1);
            String content = tradeConfig.getValue("opt_组合行权委托", columnID, "");
            String columnName = QuoteFormatUtils.extractField(content, 1, ',');
            String keyOffset = QuoteFormatUtils.extractField(content, 3, ',');
            int key = QuoteFormatUtils.parseFieldInt(keyOffset, 1, ':');
            columnNames.put(key, columnName);

            // Column c1 becomes the fixed name column, and its key is kept in firstColumnKey
            // instead of columnIds. Every other column gets a header and has its key appended to
            // columnIds in config order, which bindItem and parseOrders follow.
            if (i != 0) {
                // 非名称列
                TextView columnView = new TextView(context);
                // The screenWidth / 5 width matches the value cells in bindItem so the headers line
                // up.
                columnView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT));
                columnView.setGravity(Gravity.CENTER);
                columnView.setText(columnName);
                columnView.setTextColor(getResources().getColor(AppResources.ColorResources.text_gray));
                columnView.setTextSize(14f);
                groupLayout.addView(columnView);
                columnIds.add(key);
            } else {
                // 合约名称列
                firstColumnKey = key;
                nameView.setText(columnName);
            }
        }

        // Headers and columnIds are complete before the first query, so parseOrders reads every
        // configured column.
        queryOrders();
    }

    @Override
    public void bindItem(AdapterViewHolder holder, QueryItem rowInfo) {
        LinearLayout columnGroup = (LinearLayout) holder.findView(AppResources.ViewIdResources.ll_group);
        // Row views are reused, so the old value cells are removed before the current row's cells
        // are added.
        columnGroup.removeAllViews();
        addScrollView((LinkageHScrollView) holder.findView(AppResources.ViewIdResources.lhsv));

        int size = columnIds.size();
        // One cell per columnIds entry, in the same order and screenWidth / 5 width as the headers
        // built in initData.
        for (int i = 0; i < size; i++) {
            TextView valueView = new TextView(context);
            valueView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.WRAP_CONTENT));
            valueView.setGravity(Gravity.CENTER);

            int textColor = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main);
            int columnKey = columnIds.get(i);
            valueView.setTextColor(textColor);
            valueView.setText(rowInfo.columnValues.get(columnKey));

            columnGroup.addView(valueView);
        }

        View nameLayout = holder.findView(AppResources.ViewIdResources.tv_name);
        // The listeners capture the holder's position at bind time, and RowClickListener looks the
        // row up in rows by that index.
        nameLayout.setOnClickListener(new RowClickListener(holder.getPosition()));
        columnGroup.setOnClickListener(new RowClickListener(holder.getPosition()));

        View rightView = holder.findView(AppResources.ViewIdResources.iv_right);
        rightView.setOnClickListener(new OrderConfirmListener(rowInfo));
    }

    @Override
    public void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        DebugLog.logInfo("OrderCancelFragment", "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                // The query reply branch is tested first, so it wins even if queryFuncId is 214 or
                // 4.
                if (msg.arg1 == queryFuncId && msg.obj instanceof RecordTable) {
                    bufferLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);

                    parseOrders((RecordTable) msg.obj);
                } else if (msg.arg1 == 214 && msg.obj instanceof RecordTable) {
                    showErrorDialog("委托编号:" + ((RecordTable) msg.obj).getString(20));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            queryOrders();
                        }
                    }, 1000);
                } else if (msg.arg1 == 4 && msg.obj instanceof RecordTable) {
                    showErrorDialog("委托编号:" + ((RecordTable) msg.obj).getString(193));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            queryOrders();
                        }
                    }, 1000);
                }
                break;
            case 102:
            // Both codes only hide the buffering view and leave the list as it was.
            case 106:
                bufferLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 查询委托
     */
    private void queryOrders() {
        // Points app.mTradeqqNet at this fragment's handler before each send, so the reply comes
        // back here.
        app.mTradeqqNet.setHandler(handler);
        TradeRequestBase request = new TradeRequestBase();
        request.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        request.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
        app.mTradeqqNet.sendQuery(orderFuncId, queryFuncId, request);
    }

    /**
     * 解析委托查询结果
     */
    private void parseOrders(RecordTable data) {
        // A reply that arrives after the fragment has left its activity is dropped.
        if (getActivity() == null) return;

        rows.clear();
        // Old row indexes do not apply to the new list.
        selectedRow = -1;
        int rowCount = data.getRowCount();
        for (int i = 0; i <rowCount ; i++) {
            data.moveToRow(i);
            QueryItem item = new QueryItem();
            // The name and the configured column values are trimmed; the other fields come from
            // fixed field keys and feed the confirm dialog and the cancel request.
            item.contractName = data.getString(firstColumnKey).trim();
            item.columnValues.clear();
            for (int columnKey : columnIds) {
                item.columnValues.put(columnKey, data.getString(columnKey).trim());
            }
            item.tradeCode = data.getString(219);
            item.orderPrice = data.getString(185);
            item.orderQuantity = data.getString(360);
            item.requestType = data.getInt(22);
            item.orderNo = data.getString(193);
            item.startDate = data.getString(237);
            item.expireDate = data.getString(1336);
            item.orderDate = data.getString(757);
            item.endDate = data.getString(1534);
            item.remark = data.getString(1694);
            item.shareholderAccount = data.getString(190);
            item.underlyingCode = data.getString(183);
            item.orderStatus = data.getString(242);
            item.contractCode = data.getString(736);
            rows.add(item);
        }
        // Hands the whole rebuilt list to the adapter in one call.
        adapter.replaceAll(rows);
    }

    /**
     * 撤单操作
     */
    private void cancelOrder(QueryItem values) {
        app.mTradeqqNet.setHandler(handler);

        DetailRequest request = new DetailRequest();
        request.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        request.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
        request.requestType = values.requestType;
        // The order number goes into stockCode and the shareholder account into reserved;
        // requestType, the dates and remark are copied from the queried row.
        request.stockCode = values.orderNo;
        request.startDate = values.startDate;
        request.endDate = values.endDate;
        request.remark = values.remark;
        request.reserved = values.shareholderAccount;
        app.mTradeqqNet.sendDetailRequest(request, 16, 4);
    }

    /**
     * 行点击事件监听器
     */
    private class RowClickListener implements View.OnClickListener {
        private int position;

        public RowClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            QueryItem rowInfo = rows.get(position);
            // Clicking the selected row again toggles it but keeps selectedRow; clicking another
            // row selects it and clears the previous one. For example, with row 0 selected,
            // clicking row 2 clears row 0, sets row 2 and makes selectedRow 2, so at most one row
            // is selected at a time.
            if (selectedRow == position) {
                rowInfo.selected = !rowInfo.selected;
            } else {
                rowInfo.selected = true;
                if (selectedRow != -1)
                    rows.get(selectedRow).selected = false;
            }
            selectedRow = position;
            // Rebinds the whole list so the selection change is drawn.
            adapter.replaceAll(rows);
        }
    }

    /**
     * 行右侧操作按钮点击事件监听器
     */
    private class OrderConfirmListener implements View.OnClickListener {
        private QueryItem item;

        public OrderConfirmListener(QueryItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // Stored before the dialog is shown, so confirmListener cancels this row.
            queryValues = item;
            List<String> contents = new ArrayList<>();

            Bundle bundle = new Bundle();
            bundle.putString("order_name", "撤单");
            contents.add("资金账号：" + app.qqAccountInfo.basicInfo.fundAccount);
            contents.add("股东账号：" + item.shareholderAccount);
            contents.add("委托编号：" + item.orderNo);
            contents.add("委托状态：" + item.orderStatus);
            contents.add("合约代码：" + item.contractCode);
            contents.add("合约名称：" + item.contractName);
            contents.add("标的代码：" + item.underlyingCode);
            contents.add("委托价格：" + item.orderPrice);
            contents.add("委托数量：" + item.orderQuantity);

            // The cast holds because contents was created as an ArrayList.
            bundle.putStringArrayList("order_content", (ArrayList<String>) contents);
            OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(bundle);
            dialog.setListener(confirmListener);
            dialog.show(getFragmentManager(), "orderConfirmDialog");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The orders are queried again each time the fragment is shown again; hiding it does
        // nothing.
        if (!hidden) {
            queryOrders();
        }
    }
}
