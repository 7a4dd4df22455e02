/*
 * Lists the account's combined-exercise option positions and lets the user pick one for the parent
 * exercise screen. initData builds the header and field-id columns from the trade config.
 * queryPositions sends the request on the trade connection, and handleMessage2 passes the reply
 * table to handleResponse. handleResponse keeps rows with a positive held quantity, shows them and
 * requests quotes for those contracts. quoteHandler merges the quotes into the rows and marks the
 * row matching selectedOption. Queries run only while the static parentFragment is a
 * HeBinExerciseFragment: on resume when logged in, when the fragment is shown again, and after a
 * reconnect event.
 */
package com.sellalia.qqtrade.fragment;

import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.AppResources;
import com.sellalia.activity.BaseActivity;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.app.IndexedValue;
import com.sellalia.bean.QueryItem;
import com.sellalia.bean.StockInfo;
import com.sellalia.bean.TradeRequestBase;
import com.sellalia.fragment.BaseFragment;
import com.sellalia.fragment.BaseQueryFragment1;
import com.sellalia.protocol.QuoteRequests;
import com.sellalia.protocol.RecordTable;
import com.sellalia.utils.ActivityHandler;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.QuoteFormatUtils;
import com.sellalia.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 合并行权持仓
 */
public class HeBinExercisePositionFragment extends BaseQueryFragment1 {
    private static final String logTag = HeBinExercisePositionFragment.class.getSimpleName();

    /**
     * Static, so it is shared by every instance. newInstance sets it, and it is checked before
     * each query and before a row tap is reported.
     */
    private static BaseFragment parentFragment;

    /**
     * Compared by code, market and positionType against each row when a quote reply arrives, so a
     * new selection shows only after the next quote round trip.
     */
    private QueryItem selectedOption;   // 当前选中的期权

    private QueryItem marketType;

    /**
     * Index in positions of the row currently marked selected, or -1. It is reset on each
     * positions reply and each quote reply, and onRowClick uses it to clear the old mark.
     */
    private int selectedIndex2 = -1;

    // 当前列表
    public List<QueryItem> positions;

    /**
     * The static field is overwritten on every call, so the most recent call decides the parent
     * for all instances.
     */
    public static HeBinExercisePositionFragment newInstance(BaseFragment parentFrag) {
        parentFragment = parentFrag;
        return new HeBinExercisePositionFragment();
    }

    public void setSelectedOption(QueryItem selectedOption) {
        this.selectedOption = selectedOption;
    }

    public void setSelectedPosition(QueryItem qryItem) {
        this.marketType = qryItem;
    }

    @Override
    public void initData() {
        super.initData();
        // Builds the header columns after the base setup has run.
        buildColumns();
    }

    /**
     * Reads section 'opt_组合行权持仓'. Key cn gives the column count, and each cN entry is a
     * comma-split spec: extractField part 1 is the header label, part 3 is a colon-split key, and
     * parseFieldInt takes its part 1 as the record field id.
     */
    private void buildColumns() {
        tradeConfig = app.getTradeCfg();
        // A missing cn yields 0, so no columns are built and columnIndexes stays empty.
        int num = tradeConfig.getInt("opt_组合行权持仓", "cn", 0);

        for (int i = 0; i < num; i++) {
            String field = "c" + (i + 1);
            String path = tradeConfig.getValue("opt_组合行权持仓", field, "");
            String label = QuoteFormatUtils.extractField(path, 1, ',');
            String key = QuoteFormatUtils.extractField(path, 3, ',');
            int filedKey = QuoteFormatUtils.parseFieldInt(key, 1, ':');

            DebugLog.logInfo(logTag, "filedKey:" + filedKey);
            // Column 0 never goes into groupLayout or columnIndexes. It only sets the name header
            // and sortOrder, which handleResponse reads as each row's name field.
            if (i != 0) {
                TextView tv = new TextView(context);
                // Each extra header is screenWidth / 4 wide, e.g. 270 px on a 1080 px wide screen.
                tv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                tv.setGravity(Gravity.CENTER);
                tv.setText(label);
                tv.setTextColor(getResources().getColor(AppResources.ColorResources.text_gray));
                tv.setTextSize(14);
                groupLayout.addView(tv);

                // The inherited fields selectedIndex, pageIndex and rowCount are reused to hold
                // the field ids of the available, floating-profit and exercise-profit columns.
                // rowCount later keys the exercise profit in fieldValues.
                if (label.contains("可用")) {
                    selectedIndex = filedKey;
                }
                if (TextUtils.equals(label, "浮动盈亏")) {
                    pageIndex = filedKey;
                }
                if (TextUtils.equals(label, "行权盈亏")) {
                    rowCount = filedKey;
                }

                // 记录每列对应的字段
                columnIndexes.add(filedKey);
            } else {
                // 记录第一列字段
                sortOrder = filedKey;
                // 第一列表头
                nameView.setText(label);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Queries only when logged in to trading and placed under a HeBinExerciseFragment.
        if (app.isTradeLogin && (parentFragment instanceof HeBinExerciseFragment)) {
            queryPositions();
        }
    }

    @Override
    public void bindItem(AdapterViewHolder holder, QueryItem item) {

    }

    @Override
    public void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        DebugLog.logInfo(logTag, "what:" + msg.what + " arg1:" + msg.arg1);
        // Only what 100 with arg1 226 carrying a RecordTable is handled as the positions reply;
        // everything else is left to the base handler.
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 226) {
                    // 处理期权持仓查询
                    if (msg.obj instanceof RecordTable) {
                        RecordTable response = (RecordTable) msg.obj;
                        handleResponse(response);
                    }
                }
                break;
        }
    }

    public void queryPositions() {
        // Directs the trade connection's replies to this fragment's handler before sending, so the
        // reply can reach handleMessage2.
        app.mTradeqqNet.setHandler(handler);
        TradeRequestBase requestBase = new TradeRequestBase();
        requestBase.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        requestBase.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
        app.mTradeqqNet.queryCombinedPositions(requestBase);
    }

    private void handleResponse(RecordTable response) {
        // Nothing is done while detached. Otherwise positions is rebuilt from scratch for each
        // reply.
        if (getActivity() != null) {
            positions = new ArrayList<>();
            // The old index does not fit the new list, so it is cleared until the next quote reply
            // marks a row.
            selectedIndex2 = -1;

            List<StockInfo> quoteStocks = new ArrayList<>();

            int count = response.getRowCount();
            for (int i = 0; i < count; i++) {
                response.moveToRow(i);

                QueryItem item = new QueryItem();
                item.fieldValues.clear();
                for (int key : columnIndexes) {
                    // Every configured column is copied, trimmed, into fieldValues under its field
                    // id for display.
                    item.fieldValues.put(key, response.getString(key).trim());
                }
                item.holdQuantity = response.getString(31);
                item.availableQuantity = response.getString(32);
                item.name = (response.getString(sortOrder).trim());
                item.exerciseProfit = response.getString(rowCount);
                item.referencePrice = response.getString(41);
                item.code = response.getString(20);
                item.optionType = response.getString(23); // 期权类型（C/P）
                item.exercisePrice = response.getString(24);
                item.tradeUnit = response.getInt(26);
                item.shareholderAccount = response.getString(5);
                item.market = response.getInt(7); // 交易市场

                item.underlyingCode = response.getString(53);

                item.positionType = response.getInt(28);
                item.quasiAvailableQuantity = response.getString(29);

                // Field 50 is kept as text and also parsed into price. On a parse failure price is
                // not assigned, and quoteHandler substitutes the quoted now price whenever price
                // is 0.
                String profitText = item.priceText = response.getString(50);
                try {
                    item.price = Float.parseFloat(profitText);
                } catch (Exception e) {
                }

                // Cost falls back from field 48 to field 40 when 48 is empty. If the chosen text
                // does not parse, cost is not assigned.
                String costTex = response.getString(48);
                try {
                    if (TextUtils.isEmpty(costTex)) {
                        costTex = response.getString(40);
                    }
                    item.cost = Float.parseFloat(costTex);
                } catch (Exception e) {
                }

                // Held quantity is read as an int first. If getInt throws, the text is parsed as a
                // float, and if that also fails the value becomes 0.
                try {
                    item.holdQuantityValue = response.getInt(31);
                } catch (Exception e) {
                    String profitString = response.getString(31);
                    try {
                        item.holdQuantityValue = Float.parseFloat(profitString);
                    } catch (Exception e2) {
                        item.holdQuantityValue = 0.0f;
                    }
                }
                // Only rows with a positive held quantity are listed and quoted, judged by the
                // parsed holdQuantityValue.
                if (item.holdQuantityValue > 0) {
                    positions.add(item);

                    // 还需要查询当前合约的行情
                    StockInfo stock = new StockInfo();
                    stock.code = item.code;
                    // The quote market byte is 18 when the trade market is 1 and 19 for any other
                    // value; e.g. market 2 is quoted with 19.
                    stock.market = (byte) (item.market == 1 ? 18 : 19);
                    quoteStocks.add(stock);
                }
            }

            // Rows appear before quotes arrive. Last price, profit and field 41 fill in when
            // quoteHandler runs.
            refreshList();

            // With no held rows no quote request is sent, so selectedIndex2 stays -1 and no row is
            // marked.
            if (quoteStocks.size() > 0) {
                requestQuotes(quoteStocks);
            }
        }
    }

    /**
     * 行情回报
     */
    private ActivityHandler quoteHandler = new ActivityHandler((BaseActivity) getActivity()) {
        // Handles a quote reply (what 100, arg1 36) by merging quote data into positions by
        // contract code, recomputing the selected row and redrawing. Any exception in the pass is
        // logged and the redraw is skipped.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DebugLog.logInfo(logTag, "行情--->what:" + msg.what + " arg1:" + msg.arg1);
            switch (msg.what) {
                case 100:
                    if (msg.arg1 == 36) {
                        try {
                            List<StockInfo> dyStocks = (List<StockInfo>) msg.obj;
                            selectedIndex2 = -1;
                            for (int i = 0; i < positions.size(); i++) {
                                QueryItem item = positions.get(i);
                                // 记录当前持仓列表中的行情信息
                                for (StockInfo info : dyStocks) {
                                    if (TextUtils.equals(info.code, item.code)) {
                                        float last = item.price;
                                        // A price of 0 from the positions reply is replaced by the
                                        // quoted now price, scaled by decimals, for the profit
                                        // calculation only.
                                        if (last == 0.0f) {
                                            String value = DecimalUtils.formatFloatScaled((float) info.nowPrice, (int) info.decimals, (int) info.decimals);
                                            try {
                                                last = Float.parseFloat(value);
                                            } catch (Exception e) {
                                            }
                                        }
                                        item.lastPrice = DecimalUtils.formatFloatScaled((float) info.nowPrice, (int) info.decimals, (int) info.decimals); // 记录最新价
                                        item.multiplier = info.contractUnit.shortValue();
                                        item.expireDate = String.valueOf(info.expireDate);
                                        // The exercise profit from the positions reply wins.
                                        // calculateProfit runs only when that text is empty, using
                                        // the last price, underlying price and contract unit.
                                        String tmpIncome = TextUtils.isEmpty(item.exerciseProfit) ? calculateProfit(item, last, (float) info.underlyingPrice, info.contractUnit.shortValue()) : item.exerciseProfit;

                                        item.fieldValues.put(rowCount, tmpIncome);
                                        // Field 41 shows the reply's reference price when present.
                                        // Otherwise it shows the quoted upper limit price, or the
                                        // lower limit price when the upper one is 0.
                                        if (item.referencePrice != null && !StringUtils.isEmpty(item.referencePrice)) {
                                            item.fieldValues.put(41, item.referencePrice);
                                        } else {
                                            if (info.upperLimitPrice != 0) {
                                                item.fieldValues.put(41, DecimalUtils.formatFloatScaled((float) info.upperLimitPrice, (int) info.decimals, (int) info.decimals));
                                            } else {
                                                item.fieldValues.put(41, DecimalUtils.formatFloatScaled((float) info.lowerLimitPrice, (int) info.decimals, (int) info.decimals));
                                            }
                                        }
                                    }
                                }
                                // A row is marked only when code, market and positionType all
                                // match. A positionType of -1 on either side never matches, and if
                                // several rows match, the last one wins selectedIndex2.
                                if (selectedOption != null && TextUtils.equals(selectedOption.code, item.code)
                                        && selectedOption.market == item.market
                                        && selectedOption.positionType != -1 && item.positionType != -1 && selectedOption.positionType == item.positionType) {
                                    item.selected = true;
                                    selectedIndex2 = i;
                                } else {
                                    item.selected = false;
                                }
                            }
                            // Redraws after the items' fields and selected flags have been changed
                            // in place.
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            DebugLog.logError(logTag, e.toString());
                        }
                    }
                    break;
            }
        }
    };

    private void requestQuotes(List<StockInfo> quoteStocks) {
        // Quote replies go to quoteHandler rather than to the trade handler.
        app.mHqNet.setHandler(quoteHandler);

        // Fixed list of quote field ids requested for every contract, passed unchanged to
        // requestCmd36.
        List<Integer> fields = new ArrayList<>();
        fields.add(10);
        fields.add(32);
        fields.add(19);
        fields.add(188);
        fields.add(5);
        fields.add(72);
        fields.add(73);
        fields.add(163);
        fields.add(160);
        fields.add(189);
        fields.add(9);
        fields.add(170);

        QuoteRequests.requestCmd36(app.mHqNet, quoteStocks, fields);
    }

    private void refreshList() {
        // Skips the update when a reply arrives after the fragment has left its activity.
        if (getActivity() != null) {
            adapter.replaceAll(positions);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        DebugLog.logInfo(logTag, "hidden:" + hidden);
        // Re-queries each time the fragment is shown again, without the login check that onResume
        // makes.
        if (!hidden && (parentFragment instanceof HeBinExerciseFragment)) {
            queryPositions();
        }
    }

    @Override
    protected void onRowClick(int clickIndex) {
        super.onRowClick(clickIndex);
        // clickIndex indexes positions directly, so adapter row order must match positions order.
        QueryItem item = positions.get(clickIndex);
        if (parentFragment instanceof HeBinExerciseFragment) {
            ((HeBinExerciseFragment) parentFragment).onPositionSelected(item);
        }
        item.selected = true;
        if (selectedIndex2 != -1) {
            positions.get(selectedIndex2).selected = false;
        }
        adapter.replaceAll(positions);
        selectedIndex2 = clickIndex;
    }

    @Override
    public void onEvent(IndexedValue v) {
        super.onEvent(v);
        // A reconnect event (index 3 with the text 'DisconnectQQSucceed') re-queries only when
        // logged in, under the exercise parent, visible and resumed.
        if (v.getIndex() == 3 && v.getValue() instanceof String) {
            String value = (String) v.getValue();

            if (TextUtils.equals("DisconnectQQSucceed", value)) {
                if (app.isTradeLogin && (parentFragment instanceof HeBinExerciseFragment) && !isHidden() && resumed) {
                    queryPositions();
                }
            }
        }
    }
}
