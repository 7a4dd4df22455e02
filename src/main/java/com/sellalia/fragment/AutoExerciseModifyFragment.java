/*
 * Lists the existing agreed-exercise settings and hands a tapped one to the parent fragment for
 * editing. initData reads the column list from the trade config, builds the header, then calls
 * refresh, which points the trade connection at this fragment's handler and sends request 232. The
 * reply arrives in handleMessage2 as a RecordTable, and parseResult turns each row into a
 * QueryItem. Header and cells follow columnIds, while per-row fields are read by walking
 * columnNames, whose titles decide which item fields get filled. Showing the fragment again reruns
 * the query.
 */
package com.sellalia.fragment;

import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.AppResources.ColorResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.bean.QueryItem;
import com.sellalia.bean.StatusInfo;
import com.sellalia.protocol.RecordTable;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.QuoteFormatUtils;
import com.sellalia.view.LinkageHScrollView;

/**
 * 自动行权 -- 查询：列出已有的协议行权设置(146/232)，点击一行把该设置带回 AutoExerciseFragment 修改。
 * 列取自交易配置 "xyxqcx" 段 (num, filed1..filedN，每项 "标题,字段号")；
 * 按标题识别合约代码、合约名称、股东账号、市场、设置方式、策略类别、策略值、协议数量所在的字段。
 */
public class AutoExerciseModifyFragment extends BaseOrderQueryFragment {

    private static final String TAG = AutoExerciseModifyFragment.class.getSimpleName();

    /**
     * Set only by newInstance, and the row click listener calls it, so the fragment must be
     * created through newInstance.
     */
    private AutoExerciseFragment parentFragment;
    /**
     * Column title by field id; parseResult matches these titles to find the fields holding
     * contract code, market and so on.
     */
    private final SparseArray<String> columnNames = new SparseArray<>();
    /**
     * Position of the row last handed to the parent; -1 means none, and it is reset on each new
     * result so any row can be picked again.
     */
    private int selectedPosition = -1;

    public static AutoExerciseModifyFragment newInstance(AutoExerciseFragment parent) {
        AutoExerciseModifyFragment fragment = new AutoExerciseModifyFragment();
        fragment.parentFragment = parent;
        return fragment;
    }

    @Override
    public void initData() {
        super.initData();
        tradeConfig = app.getTradMIniFile();
        // Each entry filedN has the form "title,fieldId", e.g. "title,7" adds field 7 with that
        // title; num 0 or a missing section gives no columns.
        int num = tradeConfig.getInt("xyxqcx", "num", 0);
        for (int i = 0; i < num; i++) {
            String value = tradeConfig.getValue("xyxqcx", "filed" + (i + 1), "");
            String title = QuoteFormatUtils.extractField(value, 1, ',');
            int filedKey = QuoteFormatUtils.parseFieldInt(value, 2, ',');
            // A repeated field id adds a second entry to columnIds but keeps only one in
            // columnNames, holding the title read last.
            columnIds.add(filedKey);
            columnNames.put(filedKey, title);
        }
        for (int key : columnIds) {
            TextView column = new TextView(context);
            // Each header column is a fifth of the screen wide, the same width bindItem gives each
            // cell so header and rows line up.
            column.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, LinearLayout.LayoutParams.MATCH_PARENT));
            column.setGravity(Gravity.CENTER);
            column.setText(columnNames.get(key));
            column.setTextColor(ContextCompat.getColor(context, ColorResources.text_gray));
            column.setTextSize(14);
            column.setBackgroundColor(ContextCompat.getColor(context, ColorResources.bg_gray));
            groupLayout.addView(column);
        }
        listView.setOnItemClickListener(itemClickListener);
        refresh();
    }

    /**
     * Rebuilds the row's cells on every bind, since recycled rows keep their old views, and passes
     * the row's horizontal scroll view to addScrollView each time.
     */
    @Override
    public void bindItem(AdapterViewHolder holder, QueryItem item) {
        LinearLayout rowLayout = (LinearLayout) holder.findView(ViewIdResources.ll_group);
        rowLayout.removeAllViews();

        LinkageHScrollView scrollView = (LinkageHScrollView) holder.findView(ViewIdResources.lhsv);
        addScrollView(scrollView);

        int color = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(ColorResources.ql_text_main);
        for (int key : columnIds) {
            TextView column = new TextView(context);
            column.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, LinearLayout.LayoutParams.WRAP_CONTENT));
            column.setGravity(Gravity.CENTER);
            column.setTextColor(color);
            // Cells follow columnIds order, the same order as the header.
            column.setText(item.columnValues.get(key));
            rowLayout.addView(column);
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        DebugLog.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        // Only a 100 result for sub-type 232 carrying a RecordTable is handled; anything else goes
        // only to the base class and the log.
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 232 && msg.obj instanceof RecordTable) {
                    // Swaps the loading view for the list once data has arrived.
                    bufferLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    parseResult((RecordTable) msg.obj);
                }
                break;
        }
    }

    /**
     * 重新查询协议行权设置
     */
    public void refresh() {
        // Points the trade connection's replies at this fragment's handler before sending, so the
        // 232 reply reaches handleMessage2.
        app.mTradeqqNet.setHandler(handler);
        StatusInfo request = new StatusInfo();
        request.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        request.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
        app.mTradeqqNet.sendRequest232(request);
    }

    private void parseResult(RecordTable response) {
        // A reply that arrives after the fragment has left its activity is dropped.
        if (getActivity() == null) {
            return;
        }
        // Clearing the selection lets the user pick any row of the new result, including the
        // position picked before.
        selectedPosition = -1;
        rows.clear();
        int count = response.getRowCount();
        for (int i = 0; i < count; i++) {
            response.moveToRow(i);
            QueryItem item = new QueryItem();
            item.columnValues.clear();
            // Fields are read in columnNames key order, not header order; each title is matched by
            // substring and the first matching test wins, so a title containing both 合约代码 and 市场
            // only sets contractCode.
            for (int j = 0; j < columnNames.size(); j++) {
                int key = columnNames.keyAt(j);
                String title = columnNames.valueAt(j);
                // Each value is trimmed; market, setting way and strategy type are read again as
                // ints from the same field.
                String value = response.getString(key).trim();
                item.columnValues.put(key, value);
                if (title.contains("合约代码")) {
                    item.contractCode = value;
                } else if (title.contains("合约名称")) {
                    item.contractName = value;
                    item.name = value;
                } else if (title.contains("股东")) {
                    item.shareholderAccount = value;
                } else if (title.contains("市场")) {
                    item.market = response.getInt(key);
                } else if (title.contains("设置方式")) {
                    item.settingWay = response.getInt(key);
                } else if (title.contains("策略类别")) {
                    item.strategyType = response.getInt(key);
                } else if (title.contains("策略值")) {
                    item.strategyValue = value;
                } else if (title.contains("协议数量")) {
                    // Quantity is parsed as a float; text that is not a number, including an empty
                    // field, becomes 0.
                    try {
                        item.quantity = Float.parseFloat(value);
                    } catch (NumberFormatException e) {
                        item.quantity = 0;
                    }
                }
            }
            rows.add(item);
        }
        // The adapter gets the fragment's own rows list, the same list the click listener indexes
        // by position.
        adapter.replaceAll(rows);
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping the row already chosen does nothing; any other row is passed whole to the
            // parent's fillContract.
            if (selectedPosition != position) {
                selectedPosition = position;
                parentFragment.fillContract(rows.get(position));
            }
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-queries each time the fragment becomes visible, never when it is hidden.
        if (!hidden) {
            refresh();
        }
    }
}
