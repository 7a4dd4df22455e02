/*
 * Builds and fills a scrollable table of assigned option exercises. initColumns reads column
 * definitions from the trade config, puts the first column's title in the name header and makes a
 * header cell for each remaining column, recording their field keys in columnIds. queryAssigned
 * then asks the shared trade connection for the data, and the reply arrives in handleMessage2.
 * parseResult turns each record row into a QueryItem keyed by those same field keys, and bindItem
 * draws one cell per key. Columns must be set up before any reply is parsed, because both
 * firstColumnKey and columnIds steer the parsing.
 */
package com.sellalia.fragment;

import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.AppResources.ColorResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.bean.QueryItem;
import com.sellalia.bean.TradeRequestBase;
import com.sellalia.protocol.RecordTable;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.QuoteFormatUtils;
import com.sellalia.view.LinkageHScrollView;

public class ExerciseAssignedFragment extends BaseOrderQueryFragment {

    private static final String TAG = ExerciseAssignedFragment.class.getSimpleName();
    /**
     * Field key of the first configured column. It is kept out of columnIds, so it never shows in
     * the scrolling area and is read only as the row name in parseResult. It stays 0 if the config
     * lists no columns.
     */
    private int firstColumnKey;

    @Override
    public void initData() {
        super.initData();

        initColumns();
        // Sent after initColumns so that the reply is parsed against the finished column set.
        queryAssigned();
    }

    private void initColumns() {
        tradeConfig = app.getTradeCfg();
        // Column count from the config. With the default 0 the loop is skipped, no header is built
        // and rows carry no column values.
        int num = tradeConfig.getInt("opt_行权被指派", "cn", 0);
        for (int i = 0; i < num; i++) {
            String filedName = "c" + (i + 1);
            String value = tradeConfig.getValue("opt_行权被指派", filedName, "");
            // The title is the comma-field at index 1. The field key is parsed from the
            // comma-field at index 3, split further on ':'.
            String title = QuoteFormatUtils.extractField(value, 1, ',');
            int filedKey = QuoteFormatUtils.parseFieldInt(QuoteFormatUtils.extractField(value, 3, ','), 1, ':');
            DebugLog.logInfo(TAG, "filedKey:" + filedKey);
            // the first column is shown in the name header, the rest as scrollable columns
            if (i == 0){
                firstColumnKey = filedKey;
                nameView.setText(title);
                continue;
            }
            TextView orderColumn = new TextView(context);
            // Each cell takes a fifth of the screen width, so a 1080 px screen gives 216 px cells
            // and about five columns show before scrolling. bindItem uses the same width so that
            // rows line up under the header.
            orderColumn.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, LinearLayout.LayoutParams.MATCH_PARENT));
            orderColumn.setGravity(Gravity.CENTER);
            orderColumn.setText(title);
            orderColumn.setTextColor(ContextCompat.getColor(context, ColorResources.text_gray));
            orderColumn.setTextSize(14);
            groupLayout.addView(orderColumn);
            // The order of columnIds is the display order for both the header and every row.
            columnIds.add(filedKey);
        }
    }


    @Override
    public void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        DebugLog.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        // The loading view is hidden on any message, not only on a matching result.
        bufferLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        switch (msg.what) {
            case 100:
                // Only message 100 with arg1 238 and a RecordTable payload updates the list.
                // Anything else leaves rows untouched.
                if (msg.arg1 == 238 && msg.obj instanceof RecordTable) {
                    parseResult((RecordTable) msg.obj);
                }
                break;
        }

    }

    private void queryAssigned() {
        // The trade connection is shared, so its handler is pointed at this fragment before each
        // request so that the reply arrives here.
        app.mTradeqqNet.setHandler(handler);
        TradeRequestBase request = new TradeRequestBase();
        request.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        request.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
        app.mTradeqqNet.queryAssigned(request);
    }

    @Override
    public void onHiddenChanged(boolean hide) {
        super.onHiddenChanged(hide);
        // ExerciseFragment switches tabs by hide and show, so this re-query refreshes the list
        // each time the tab becomes visible again.
        if (!hide) {
            queryAssigned();
        }
    }

    @Override
    public void bindItem(AdapterViewHolder item, QueryItem dataItem) {
        LinearLayout groupLayout = (LinearLayout) item.findView(ViewIdResources.ll_group);
        // Row views are reused, so cells from a previous binding are dropped before new ones are
        // added.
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
    }

    private void parseResult(RecordTable response) {
        // getActivity() is null once the fragment is detached, and a late reply is then dropped
        // without touching the list.
        if (getActivity() == null) {
            return;
        }
        // Clearing first makes each reply replace the list instead of appending to it.
        rows.clear();
        int len = response.getRowCount();
        for (int i = 0; i < len; i++) {
            response.moveToRow(i);
            QueryItem item = new QueryItem();
            // The row name comes from the first configured column and the code from field 20.
            // Values are trimmed before they are stored.
            item.contractName = response.getString(firstColumnKey).trim();
            item.contractCode = response.getString(20).trim();
            item.columnValues.clear();
            for (int key : columnIds) {
                item.columnValues.put(key, response.getString(key).trim());
            }
            rows.add(item);
        }
        adapter.replaceAll(rows);
    }
}
