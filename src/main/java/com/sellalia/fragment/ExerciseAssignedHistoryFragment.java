/*
 * Shows past exercise-assignment records for a date range picked with radio buttons. initData
 * reads titles and field keys from the "lsxqbzp" section of the trade ini, builds the header
 * cells, reveals the radio group and checks its first button. Checking that button fires
 * dateRangeListener, which sends the first query. Each later choice reissues the query through
 * queryHistory. handleMessage2 parses a matching reply with parseResult, or clears the list on
 * message 102. bindItem draws one cell per key in columnIds.
 */
package com.sellalia.fragment;

import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sellalia.AppResources.ColorResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.bean.CancelRequest;
import com.sellalia.bean.QueryItem;
import com.sellalia.protocol.RecordTable;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.QuoteFormatUtils;
import com.sellalia.view.LinkageHScrollView;

public class ExerciseAssignedHistoryFragment extends BaseOrderQueryFragment {

    private static final String TAG = ExerciseAssignedHistoryFragment.class.getSimpleName();

    /**
     * Maps each field key to its column title. Keys are unique here, while columnIds keeps every
     * configured entry. A key listed twice therefore gives two cells but only one title, the later
     * one.
     */
    private SparseArray<String> columnNames;

    @Override
    public void initData() {
        super.initData();
        tradeConfig = app.getTradMIniFile();
        columnNames = new SparseArray<String>();
        int num = tradeConfig.getInt("lsxqbzp", "num", 0);
        for (int i = 0; i < num; i++) {
            String filedName = "filed" + (i + 1);
            String value = tradeConfig.getValue("lsxqbzp", filedName, "");
            String title = QuoteFormatUtils.extractField(value, 1, ',');
            // The key is the plain integer in comma-field 2, with no further splitting.
            int filedKey = QuoteFormatUtils.parseFieldInt(value, 2, ',');
            columnIds.add(filedKey);
            columnNames.put(filedKey, title);
        }

        // Header cells follow columnIds, so they appear in config order.
        for (int key : columnIds) {
            TextView orderColumn = new TextView(context);
            orderColumn.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, LinearLayout.LayoutParams.MATCH_PARENT));
            orderColumn.setGravity(Gravity.CENTER);
            orderColumn.setText(columnNames.get(key));
            orderColumn.setTextColor(ContextCompat.getColor(context, ColorResources.text_gray));
            orderColumn.setTextSize(14);
            groupLayout.addView(orderColumn);
        }
        radioGroup.setVisibility(View.VISIBLE);
        radioGroup.setOnCheckedChangeListener(dateRangeListener);
        // The listener is attached first, so checking the first button triggers it and issues the
        // initial query. If child 0 is not a RadioButton, no query runs until the user picks a
        // range.
        if (radioGroup.getChildAt(0) instanceof RadioButton) {
            ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
        }
    }

    private final RadioGroup.OnCheckedChangeListener dateRangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The list stays hidden behind the loading view until handleMessage2 receives any
            // message.
            listView.setVisibility(View.GONE);
            bufferLayout.setVisibility(View.VISIBLE);
            // beginDate is today and endDate is the earlier bound. For example, rbtn_3 gives the
            // date three months back as yyyyMMdd. An unmatched id leaves endDate empty.
            String beginDate = DateUtils.getToday();
            String endDate = "";
            if (checkedId == ViewIdResources.rbtn_1) {
                endDate = DateUtils.getDaysAgo(7, "yyyyMMdd");
            } else if (checkedId == ViewIdResources.rbtn_2) {
                endDate = DateUtils.getMonthsAgo(1, "yyyyMMdd");
            } else if (checkedId == ViewIdResources.rbtn_3) {
                endDate = DateUtils.getMonthsAgo(3, "yyyyMMdd");
            } else if (checkedId == ViewIdResources.rbtn_4) {
                endDate = DateUtils.getMonthsAgo(6, "yyyyMMdd");
            }
            // The earlier date goes first, so queryHistory receives it as startDate and today as
            // endDate.
            queryHistory(endDate, beginDate);
        }
    };

    @Override
    public void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        DebugLog.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        bufferLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        switch (msg.what) {
            case 100:
                // Only message 100 with arg1 240 and a RecordTable payload is parsed.
                if (msg.arg1 == 240 && msg.obj instanceof RecordTable) {
                    parseResult((RecordTable) msg.obj);
                }
                break;
            // Message 102 empties the list. The null check covers a message arriving while adapter
            // is not set.
            case 102:
                rows.clear();
                if (adapter != null) {
                    adapter.replaceAll(rows);
                }
                break;
        }
    }

    private void queryHistory(String startDate, String endDate) {
        app.mTradeqqNet.setHandler(handler);
        CancelRequest request = new CancelRequest();
        request.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        request.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
        // The request's orderNo and contractCode fields carry the start and end dates here.
        request.orderNo = startDate;
        request.contractCode = endDate;
        app.mTradeqqNet.queryHistory(request);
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
    }

    private void parseResult(RecordTable response) {
        // A reply that arrives after the fragment is detached is dropped.
        if (getActivity() == null) {
            return;
        }
        rows.clear();
        int len = response.getRowCount();
        for (int i = 0; i < len; i++) {
            response.moveToRow(i);
            QueryItem item = new QueryItem();
            // Field 22 gives the row name. The loop then copies one value per distinct key,
            // walking SparseArray keys in ascending order. That order does not matter, because
            // bindItem looks values up by key in columnIds order. Values are stored as returned,
            // without trimming.
            item.contractName = response.getString(22).trim();
            item.columnValues.clear();
            for (int j = 0; j < columnNames.size(); j++) {
                int key = columnNames.keyAt(j);
                item.columnValues.put(key, response.getString(key));
            }
            rows.add(item);
        }
        adapter.replaceAll(rows);
    }
}
