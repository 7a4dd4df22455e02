/*
 * Lists the held option positions that can pair with an anchor position for combined exercise, so
 * the user can choose the second leg. Columns come from the same trade config section as the
 * combined-exercise list. queryPositions requests positions, and handleResponse keeps held rows
 * and asks for their quotes. quoteHandler fills the quote data in, then calls
 * filterCounterPositions. That filter keeps rows with the same underlying name, opposite option
 * type, equal multiplier, same expiry and a put priced above the call, then marks the row matching
 * selectedPosition. refreshList shows the filtered list and, when it is not empty, passes the
 * intent's item to the parent.
 */
package com.sellalia.qqtrade.fragment;

import android.content.Intent;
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
public class HeBinPiPeiExercisePositionFragment extends BaseQueryFragment1 {
    private static final String logTag = HeBinPiPeiExercisePositionFragment.class.getSimpleName();

    /**
     * Static, so it is shared by every instance. The last newInstance call decides it, and each
     * query and callback to the parent checks it.
     */
    private static BaseFragment parentFragment;

    /**
     * The position that candidates are paired against. While it is null, filterCounterPositions
     * returns before changing anything.
     */
    private QueryItem anchorPosition;   // 当前选中的期权持仓

    /**
     * Index in filteredPositions of the marked row, or -1. It is reset on every filter pass and
     * guards onRowClick against repeat taps.
     */
    private int selectedIndex3 = -1;
    /**
     * Compared by code, market and positionType during filtering to decide which filtered row is
     * marked.
     */
    private QueryItem selectedPosition = null;
    /**
     * Read once from the 'select_item' extra in initData. It is handed to the parent on every
     * refresh whose filtered list is not empty.
     */
    private QueryItem intentSelectedItem;

    // 符合配对条件的的持仓列表
    public List<QueryItem> filteredPositions;

    // 全部持仓
    public List<QueryItem> positions;

    public static HeBinPiPeiExercisePositionFragment newInstance(BaseFragment parentFrag) {
        parentFragment = parentFrag;
        return new HeBinPiPeiExercisePositionFragment();
    }

    public void setAnchorPosition(QueryItem selectedPosition) {
        this.anchorPosition = selectedPosition;
    }

    public void setSelectedPosition(QueryItem qryItem) {
        this.selectedPosition = qryItem;
    }

    @Override
    public void initData() {
        super.initData();
        buildColumns();

        // 处理跳转数据
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            intentSelectedItem = (QueryItem) intent.getSerializableExtra("select_item");
        }
    }

    /**
     * Uses the same 'opt_组合行权持仓' section: cn gives the column count, each cN spec gives the label
     * from comma part 1 and the field id from part 1 of colon-split part 3.
     */
    private void buildColumns() {
        tradeConfig = app.getTradeCfg();
        int num = tradeConfig.getInt("opt_组合行权持仓", "cn", 0);

        for (int i = 0; i < num; i++) {
            String field = "c" + (i + 1);
            String path = tradeConfig.getValue("opt_组合行权持仓", field, "");
            String label = QuoteFormatUtils.extractField(path, 1, ',');
            String key = QuoteFormatUtils.extractField(path, 3, ',');
            int filedKey = QuoteFormatUtils.parseFieldInt(key, 1, ':');

            DebugLog.logInfo(logTag, "filedKey:" + filedKey);
            // Column 0 only sets the name header and sortOrder. The other columns add a
            // quarter-screen-width header and their field id to columnIndexes.
            if (i != 0) {
                TextView tv = new TextView(context);
                tv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                tv.setGravity(Gravity.CENTER);
                tv.setText(label);
                tv.setTextColor(getResources().getColor(AppResources.ColorResources.text_gray));
                tv.setTextSize(14);
                groupLayout.addView(tv);

                // The inherited selectedIndex, pageIndex and rowCount are reused as field ids.
                // rowCount, the exercise-profit field, is read by both handleResponse and the
                // quote pass.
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
        // Only what 100 with arg1 226 carrying a RecordTable is handled as the positions reply.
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

    /**
     * 行情回报
     */
    private ActivityHandler quoteHandler = new ActivityHandler((BaseActivity) getActivity()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DebugLog.logInfo(logTag, "行情--->what:" + msg.what + " arg1:" + msg.arg1);
            switch (msg.what) {
                case 100:
                    if (msg.arg1 == 36) {
                        try {
                            List<StockInfo> dyStocks = (List<StockInfo>) msg.obj;
                            for (QueryItem pos : positions) {
                                for (StockInfo info : dyStocks) {
                                    if (TextUtils.equals(info.code, pos.code)) {
                                        // A price of 0 from the positions reply is replaced by the
                                        // quoted now price for the profit calculation only.
                                        float last = pos.price;
                                        if (last == 0.0f) {
                                            String value = DecimalUtils.formatFloatScaled((float) info.nowPrice, (int) info.decimals, (int) info.decimals);
                                            try {
                                                last = Float.parseFloat(value);
                                            } catch (Exception e) {
                                            }
                                        }
                                        // lastPrice, multiplier and expireDate are set only here,
                                        // and filterCounterPositions needs all three to pair a
                                        // row.
                                        pos.lastPrice = DecimalUtils.formatFloatScaled((float) info.nowPrice, (int) info.decimals, (int) info.decimals); // 记录最新价
                                        pos.multiplier = info.contractUnit.shortValue();
                                        pos.expireDate = String.valueOf(info.expireDate);
                                        // The reply's exercise profit wins; calculateProfit runs
                                        // only when it is empty.
                                        String tmpIncome = TextUtils.isEmpty(pos.exerciseProfit) ? calculateProfit(pos, last, (float) info.underlyingPrice, info.contractUnit.shortValue()) : pos.exerciseProfit;

                                        pos.fieldValues.put(rowCount, tmpIncome);
                                        // Field 41 takes the reference price, else the upper limit
                                        // price, or the lower limit price when the upper one is 0.
                                        if (pos.referencePrice != null && !StringUtils.isEmpty(pos.referencePrice)) {
                                            pos.fieldValues.put(41, pos.referencePrice);
                                        } else {
                                            if (info.upperLimitPrice != 0) {
                                                pos.fieldValues.put(41, DecimalUtils.formatFloatScaled((float) info.upperLimitPrice, (int) info.decimals, (int) info.decimals));
                                            } else {
                                                pos.fieldValues.put(41, DecimalUtils.formatFloatScaled((float) info.lowerLimitPrice, (int) info.decimals, (int) info.decimals));
                                            }
                                        }
                                    }
                                }
                            }
                            // 重新刷新配对列表
                            filterCounterPositions(anchorPosition, positions);
                        } catch (Exception e) {
                            DebugLog.logError(logTag, e.toString());
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 过滤出符合条件的配对持仓列表
     */
    private void filterCounterPositions(QueryItem anchorPosition, List<QueryItem> positions) {
        List<QueryItem> matchPositions = new ArrayList<>();

        // Returns before any change when there is no anchor or no positions, so filteredPositions
        // and the shown list keep their previous contents.
        if (anchorPosition == null) return;

        if (positions == null || positions.size() == 0) return;

        for (QueryItem queryItem : positions) {
            if (StringUtils.isEmpty(anchorPosition.name) || StringUtils.isEmpty(queryItem.name)) {
                continue;
            }
            String head1 = "";
            String head2 = "";

            // The underlying name is the text before the first '购', or else before the first '沽'.
            // For example, a name 'ABC购3000' gives 'ABC'. A name with neither mark yields an empty
            // head and the row is skipped.
            if (anchorPosition.name.contains("购")) {
                int indexOf = anchorPosition.name.indexOf("购");
                head1 = anchorPosition.name.substring(0, indexOf);
            } else if (anchorPosition.name.contains("沽")) {
                int indexOf = anchorPosition.name.indexOf("沽");
                head1 = anchorPosition.name.substring(0, indexOf);
            }

            if (queryItem.name.contains("购")) {
                int indexOf = queryItem.name.indexOf("购");
                head2 = queryItem.name.substring(0, indexOf);
            } else if (queryItem.name.contains("沽")) {
                int indexOf = queryItem.name.indexOf("沽");
                head2 = queryItem.name.substring(0, indexOf);
            }

            // 标的名称必须相同才能配对
            if (StringUtils.isEmpty(head1) || StringUtils.isEmpty(head2)) continue;

            if (!TextUtils.equals(head1, head2)) continue;

            // 期权类型必须不同
            if (StringUtils.isEmpty(anchorPosition.optionType) || StringUtils.isEmpty(queryItem.optionType)) {
                continue;
            }

            // Option types must both be present and differ. The anchor itself, if it is among the
            // positions, is dropped here because its type equals its own.
            if (TextUtils.equals(anchorPosition.optionType, queryItem.optionType)) {
                continue;
            }

            // Multipliers must be equal, and expiry text must be present on both sides and
            // identical.
            if (anchorPosition.multiplier != queryItem.multiplier) {
                continue;
            }

            if (StringUtils.isEmpty(anchorPosition.expireDate) || StringUtils.isEmpty(queryItem.expireDate)) continue;
            if (!TextUtils.equals(anchorPosition.expireDate, queryItem.expireDate)) continue;

            // 认沽(P)的最新价须高于认购(C)的最新价
            if (StringUtils.isEmpty(anchorPosition.lastPrice) || StringUtils.isEmpty(queryItem.lastPrice)) {
                continue;
            }

            // Both prices are parsed as doubles. Text that is not a number throws out of this
            // method and into quoteHandler's catch, which ends the whole filter pass.
            double sellPrice1 = Double.parseDouble(anchorPosition.lastPrice);
            double sellPrice2 = Double.parseDouble(queryItem.lastPrice);

            // A put anchor keeps calls priced below it, and a call anchor keeps puts priced above
            // it. For example, anchor P at 0.25 pairs with C at 0.10, while equal prices never
            // pair. Type values other than P and C are never added.
            if (TextUtils.equals(anchorPosition.optionType, "P") && TextUtils.equals(queryItem.optionType, "C")) {
                if (sellPrice1 > sellPrice2) {
                    matchPositions.add(queryItem);
                }
            } else if (TextUtils.equals(anchorPosition.optionType, "C") && TextUtils.equals(queryItem.optionType, "P")) {
                if (sellPrice1 < sellPrice2) {
                    matchPositions.add(queryItem);
                }
            }
        }
        // The list is replaced only after the full pass, and the mark is recomputed from
        // selectedPosition each time.
        this.filteredPositions = matchPositions;
        selectedIndex3 = -1;

        for (int i = 0; i < filteredPositions.size(); i++) {
            QueryItem item = filteredPositions.get(i);
            // A row is marked only when code, market and positionType all match, and -1 on either
            // side never matches. If several rows match, the last one wins.
            if (selectedPosition != null && TextUtils.equals(selectedPosition.code, item.code)
                    && selectedPosition.market == item.market
                    && selectedPosition.positionType != -1 && item.positionType != -1 && selectedPosition.positionType == item.positionType) {
                item.selected = true;
                selectedIndex3 = i;
            } else {
                item.selected = false;
            }
        }

        // The only caller of refreshList, reached after filteredPositions has been assigned.
        refreshList();
    }

    public void queryPositions() {
        // Directs trade replies to this fragment's handler before sending, so the reply can reach
        // handleMessage2.
        app.mTradeqqNet.setHandler(handler);
        TradeRequestBase requestBase = new TradeRequestBase();
        requestBase.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        requestBase.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
        app.mTradeqqNet.queryCombinedPositions(requestBase);
    }

    private void handleResponse(RecordTable response) {
        if (getActivity() != null) {
            // positions is rebuilt from scratch. Nothing is shown here: the displayed list changes
            // only when the quote reply runs the filter, so with no held rows the previous list
            // stays.
            positions = new ArrayList<>();

            List<StockInfo> quoteStocks = new ArrayList<>();

            int count = response.getRowCount();
            for (int i = 0; i < count; i++) {
                response.moveToRow(i);

                QueryItem item = new QueryItem();
                item.fieldValues.clear();
                for (int key : columnIndexes) {
                    // Every configured column is copied, trimmed, into fieldValues under its field
                    // id.
                    item.fieldValues.put(key, response.getString(key).trim());
                }
                item.holdQuantity = response.getString(31);
                item.availableQuantity = response.getString(32);
                item.name = (response.getString(sortOrder).trim());
                item.exerciseProfit = response.getString(rowCount);
                item.referencePrice = response.getString(41);
                item.code = response.getString(20);
                // optionType is compared with "P" and "C" during pairing, so other values never
                // pair.
                item.optionType = response.getString(23); // 期权类型（C/P）
                item.exercisePrice = response.getString(24);
                item.tradeUnit = response.getInt(26);
                item.shareholderAccount = response.getString(5);
                item.market = response.getInt(7); // 交易市场

                item.underlyingCode = response.getString(53);

                item.positionType = response.getInt(28);
                item.quasiAvailableQuantity = response.getString(29);

                // Field 50 is parsed into price. On failure price is not assigned, and the quote
                // pass substitutes the quoted price when price is 0.
                String profitText = item.priceText = response.getString(50);
                try {
                    item.price = Float.parseFloat(profitText);
                } catch (Exception e) {
                }

                // Cost falls back from field 48 to field 40 when 48 is empty. If the text does not
                // parse, cost is not assigned.
                String costTex = response.getString(48);
                try {
                    if (TextUtils.isEmpty(costTex)) {
                        costTex = response.getString(40);
                    }
                    item.cost = Float.parseFloat(costTex);
                } catch (Exception e) {
                }

                // Held quantity is read as an int, then as float text if getInt throws, and
                // defaults to 0 if both fail.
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
                // holdQuantityValue is 0 when the held quantity text is empty or
                // non-numeric, so such rows are skipped.
                if (item.holdQuantityValue > 0) {
                    positions.add(item);

                    // 还需要查询当前合约的行情
                    StockInfo stock = new StockInfo();
                    stock.code = item.code;
                    // The quote market byte is 18 for trade market 1 and 19 for any other value.
                    stock.market = (byte) (item.market == 1 ? 18 : 19);
                    quoteStocks.add(stock);
                }
            }

            // With no held rows, no quotes are requested and the filter never runs.
            if (quoteStocks.size() > 0) {
                requestQuotes(quoteStocks);
            }
        }
    }

    private void requestQuotes(List<StockInfo> quoteStocks) {
        // Quote replies go to quoteHandler rather than to the trade handler.
        app.mHqNet.setHandler(quoteHandler);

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

        // Requests the same fixed field list for each held contract.
        QuoteRequests.requestCmd36(app.mHqNet, quoteStocks, fields);
    }

    private void refreshList() {
        if (getActivity() != null) {
            // The intent item is pushed to the parent on every refresh with a non-empty filtered
            // list, not only the first one.
            if (filteredPositions.size() > 0 && (parentFragment instanceof HeBinExerciseFragment)) {
                if (intentSelectedItem != null) {
                    ((HeBinExerciseFragment) parentFragment).onPairedPositionSelected(intentSelectedItem);
                }
            }

            adapter.replaceAll(filteredPositions);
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
        // A tap on the row already marked returns at once, so the parent is not told twice.
        if (selectedIndex3 == clickIndex) return;

        // clickIndex indexes filteredPositions, the list last given to the adapter.
        QueryItem item = filteredPositions.get(clickIndex);

        if (parentFragment instanceof HeBinExerciseFragment) {
            ((HeBinExerciseFragment) parentFragment).onPairedPositionSelected(item);
        }
        // Marks the tapped row, clears the previous mark, redraws, and records the new index.
        item.selected = true;
        if (selectedIndex3 != -1) {
            filteredPositions.get(selectedIndex3).selected = false;
        }
        adapter.replaceAll(filteredPositions);
        selectedIndex3 = clickIndex;
    }

    @Override
    public void onEvent(IndexedValue v) {
        super.onEvent(v);
        // A reconnect event (index 3 with 'DisconnectQQSucceed') re-queries only when logged in,
        // under the exercise parent, visible and resumed.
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
