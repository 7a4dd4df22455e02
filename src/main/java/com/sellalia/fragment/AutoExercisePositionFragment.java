/*
 * Lists exercisable positions and passes the chosen one to the parent fragment's updateContract.
 * initData builds the header from the trade config and, when the user is logged in to trading,
 * sends the position query. The 226 reply reaches handleMessage2, and showPositions turns each row
 * into a QueryItem, selects the first and hands the list to the adapter. A tap on another row
 * moves the selection, tells the parent and redraws the list. Becoming visible again repeats the
 * query while logged in.
 */
package com.sellalia.fragment;

import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.AppResources;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.bean.QueryItem;
import com.sellalia.bean.TradeRequestBase;
import com.sellalia.gf.qlgfordre.fragment.BaseQueryFragment;
import com.sellalia.protocol.RecordTable;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.QuoteFormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动行权 -- 持仓：列出行权持仓(146/226)，列取自交易配置 "opt_行权持仓"，与 ExercisePositionFragment 相同。
 * 点击一行(有持仓时默认第一行)把该合约交给 AutoExerciseFragment.updateContract 设置自动行权。
 */
public class AutoExercisePositionFragment extends BaseQueryFragment {

    private static final String TAG = AutoExercisePositionFragment.class.getSimpleName();

    /**
     * Set only by newInstance; selectPosition calls it for every selection.
     */
    private AutoExerciseFragment parentFragment;

    /**
     * Replaced by a new list on each result, so the adapter and the click listener index the
     * latest rows.
     */
    public List<QueryItem> positionList = new ArrayList<>();

    /**
     * Index of the selected item in positionList; -1 until a result with rows arrives.
     */
    private int selectedIndex = -1;

    public static AutoExercisePositionFragment newInstance(AutoExerciseFragment parent) {
        AutoExercisePositionFragment fragment = new AutoExercisePositionFragment();
        fragment.parentFragment = parent;
        return fragment;
    }

    @Override
    public void initData() {
        super.initData();
        initColumns();
        lvQuery.setOnItemClickListener(itemClickListener);
        if (app.isTradeLogin) {
            queryPositions();
        }
    }

    /**
     * 根据配置创建显示列，第一项为固定的名称列
     */
    private void initColumns() {
        tradeConfig = app.getTradeCfg();
        // Entry c1 is the fixed name column: its field id goes to columnCount and its title to
        // tvName; c2 onward become scrolling columns a quarter of the screen wide.
        int colCount = tradeConfig.getInt("opt_行权持仓", "cn", 0);
        for (int i = 0; i < colCount; i++) {
            String value = tradeConfig.getValue("opt_行权持仓", "c" + (i + 1), "");
            String title = QuoteFormatUtils.extractField(value, 1, ',');
            // The field id is the first ':'-separated part of the third ','-separated part, e.g.
            // "title,x,20:y" gives 20.
            int filedKey = QuoteFormatUtils.parseFieldInt(QuoteFormatUtils.extractField(value, 3, ','), 1, ':');
            if (i == 0) {
                // columnCount holds the name column's field id, not a count; showPositions reads
                // each row's name from that field.
                columnCount = filedKey;
                tvName.setText(title);
            } else {
                TextView tv = new TextView(context);
                tv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, LinearLayout.LayoutParams.MATCH_PARENT));
                tv.setGravity(Gravity.CENTER);
                tv.setText(title);
                tv.setTextColor(ContextCompat.getColor(context, AppResources.ColorResources.text_gray));
                tv.setTextSize(14);
                llGroup.addView(tv);
                // Only c2 onward go into columnIndexes, so the name field is stored on item.name
                // rather than in item.values.
                columnIndexes.add(filedKey);
            }
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        DebugLog.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                // Only a 100 result for sub-type 226 carrying a RecordTable is shown.
                if (msg.arg1 == 226 && msg.obj instanceof RecordTable) {
                    showPositions((RecordTable) msg.obj);
                }
                break;
        }
    }

    @Override
    protected void bindItem(AdapterViewHolder helper, QueryItem item) {

    }

    /**
     * 查询行权持仓
     */
    private void queryPositions() {
        app.mTradeqqNet.setHandler(handler);
        TradeRequestBase request = new TradeRequestBase();
        request.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        request.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
        // The reply is handled in handleMessage2 only when it comes back as sub-type 226 with a
        // RecordTable.
        app.mTradeqqNet.queryCombinedPositions(request);
    }

    private void showPositions(RecordTable packet) {
        // A reply that arrives after the fragment has left its activity is dropped.
        if (getActivity() == null) {
            return;
        }
        selectedIndex = -1;
        positionList = new ArrayList<>();
        int count = packet.getRowCount();
        for (int i = 0; i < count; i++) {
            packet.moveToRow(i);
            QueryItem item = new QueryItem();
            item.values.clear();
            // Values are trimmed and stored per configured column id.
            for (int columnKey : columnIndexes) {
                item.values.put(columnKey, packet.getString(columnKey).trim());
            }
            item.name = packet.getString(columnCount).trim();
            item.contractName = item.name;
            // Contract code, shareholder account and market come from fixed fields 20, 5 and 7,
            // whatever columns are configured.
            item.contractCode = packet.getString(20).trim();
            item.shareholderAccount = packet.getString(5).trim();
            item.market = packet.getInt(7);
            positionList.add(item);
        }
        // 默认选中第一条持仓
        if (positionList.size() > 0) {
            // Selecting before the list reaches the adapter draws the first row as selected and
            // tells the parent at once.
            selectPosition(0);
        }
        adapter.replaceAll(positionList);
    }

    /**
     * Marks the new item before unmarking the old one; because selectedIndex is -1 after a new
     * result, no index into the previous list is used.
     */
    private void selectPosition(int position) {
        QueryItem item = positionList.get(position);
        item.selected = true;
        if (selectedIndex != -1) {
            positionList.get(selectedIndex).selected = false;
        }
        selectedIndex = position;
        parentFragment.updateContract(item);
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (selectedIndex != position) {
                selectPosition(position);
                // Redraws the whole list so the changed selected flags show.
                adapter.replaceAll(positionList);
            }
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-queries only while logged in to trading, as initData does.
        if (!hidden && app.isTradeLogin) {
            queryPositions();
        }
    }
}
