/*
 * Turns option position records from a trade reply into display rows and quote requests.
 * loadColumnLabels must run first: it reads the column layout from the trade config and fills the
 * record keys that loadPositions copies from each row, along with the special price, profit, code
 * and direction keys. loadPositions rebuilds the shared positions list, marks the row matching the
 * contract saved as JSON under "hyinfo", and returns one StockInfo per row in the same order.
 * applyQuotes later pairs the quoted StockInfos with positions by index to fill prices, average
 * price and profit. Each selection is announced by posting a SelectedPositionEvent on the default
 * EventBus.
 */
package com.sellalia.qqtrade.order;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.sellalia.app.QlMobileApp;
import com.sellalia.bean.OrderStatusInfo;
import com.sellalia.bean.PositionInfo;
import com.sellalia.bean.StockInfo;
import com.sellalia.protocol.RecordTable;
import com.sellalia.qqtrade.message.SelectedPositionEvent;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.IniFileReader;
import com.sellalia.utils.QuoteFormatUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PositionListLoader {
    private static final String TAG = PositionListLoader.class.getSimpleName();
    /**
     * Holds one record key per configured column, in column order. Merged columns each keep their
     * own key, so this list can be longer than the label list.
     */
    private final List<Integer> fieldKeys = new ArrayList<>();
    private final List<PositionInfo> positions = new ArrayList<>();
    /**
     * These special keys are set by loadColumnLabels from labels containing fixed texts. Any key
     * stays 0 when no column label matches.
     */
    private int lastPriceKey;
    private int avgPriceKey;
    private int profitKey;
    private int directionKey;
    private int codeKey;
    /**
     * Index of the preselected row in positions, or -1 when no row matches.
     */
    private int selectedIndex = -1;

    public List<String> loadColumnLabels() {
        QlMobileApp app = QlMobileApp.getInstance();
        IniFileReader tradeCfg = app.getTradeCfg();
        // All three reads here use the same section literal. "cn" is the column count; when it is
        // absent the count is 0, and no labels or keys are produced.
        int columnCount = tradeCfg.getInt("opt_\u671f\u6743\u4e0b\u5355\u6301\u4ed3\u5217\u8868", "cn", 0);
        // The direction key comes from its own entry, not from a column, so it is not added to
        // fieldKeys.
        directionKey = tradeCfg.getInt("opt_\u671f\u6743\u4e0b\u5355\u6301\u4ed3\u5217\u8868", "ccfx", 0);
        List<String> labels = new ArrayList<>();
        StringBuilder columnLabel = new StringBuilder();
        for (int i = 0; i < columnCount; i++) {
            String cId = "c" + (i + 1);
            String cInfo = tradeCfg.getValue("opt_\u671f\u6743\u4e0b\u5355\u6301\u4ed3\u5217\u8868", cId, "");
            String label = QuoteFormatUtils.extractField(cInfo, 1, ',');
            // Field 3 of the column entry carries the record key as its first colon-separated
            // part, parsed to an int.
            String fieldInfo = QuoteFormatUtils.extractField(cInfo, 3, ',');
            int fieldKey = QuoteFormatUtils.parseFieldInt(fieldInfo, 1, ':');
            DebugLog.logInfo(TAG, "filedKey:" + fieldKey + " label:" + label);
            // When several labels contain the same text, the last such column wins, because each
            // match overwrites the key.
            if (label.contains("合约名称")) {
                codeKey = fieldKey;
            }
            if (label.contains("均价")) {
                avgPriceKey = fieldKey;
            }
            if (label.contains("现价")) {
                lastPriceKey = fieldKey;
            }
            if (label.contains("盈亏")) {
                profitKey = fieldKey;
            }
            // 第2、4列与下一列合并显示
            if (i == 1 || i == 3) {
                // Example: five columns A, B, C, D, E give three labels, "A", "B/C" and "D/E",
                // while fieldKeys still gets all five keys.
                columnLabel.append(label).append("/");
            } else {
                columnLabel.append(label);
                labels.add(columnLabel.toString());
                columnLabel.delete(0, columnLabel.length());
            }
            fieldKeys.add(fieldKey);
        }
        return labels;
    }

    public List<Integer> getFieldKeys() {
        return fieldKeys;
    }

    public List<StockInfo> loadPositions(RecordTable responsePacket) {
        DebugLog.logDebug(TAG, "开始加载持仓列表");
        // The saved holder info, or null when nothing is saved, decides which row is preselected.
        OrderStatusInfo holderInfo = readSavedHolderInfo();
        if (holderInfo != null) {
            DebugLog.logDebug(TAG, "选中的market:" + (int) holderInfo.orderDirection + "hydm:" + holderInfo.stockCode);
        }

        // Both are reset, so each reply replaces the previous list and selection instead of adding
        // to them.
        positions.clear();
        selectedIndex = -1;

        List<StockInfo> stockInfos = new ArrayList<>();
        // This starts as an empty PositionInfo, and that empty object is what the event carries
        // when no row matches.
        PositionInfo selectedPosition = new PositionInfo();

        int recNum = responsePacket.getRowCount();
        DebugLog.logInfo(TAG, "recNum:" + recNum);
        for (int i = 0; i < recNum; i++) {
            responsePacket.moveToRow(i);
            PositionInfo posInfo = new PositionInfo();
            posInfo.fieldValues.clear();

            for (int fieldKey : fieldKeys) {
                // Every configured column's value is trimmed and stored under its record key, so
                // display code looks cells up by key rather than by position.
                posInfo.fieldValues.put(fieldKey, responsePacket.getString(fieldKey).trim());
            }

            posInfo.name = responsePacket.getString(codeKey).trim();
            posInfo.direction = responsePacket.getInt(directionKey);
            posInfo.marketType = responsePacket.getInt(7);
            posInfo.holderAccount = responsePacket.getString(5);
            posInfo.contractId = responsePacket.getString(31);
            posInfo.code = responsePacket.getString(20);
            posInfo.underlyingCode = responsePacket.getString(27);
            posInfo.underlyingName = responsePacket.getString(32);
            posInfo.valid = true;
            posInfo.quantity = responsePacket.getString(34);
            posInfo.availableQuantity = responsePacket.getString(23);
            posInfo.positionType = responsePacket.getInt(28);
            posInfo.positionTypeName = responsePacket.getString(29);
            posInfo.expiryDate = responsePacket.getString(54);
            posInfo.costPrice = responsePacket.getString(40);
            posInfo.totalCost = responsePacket.getString(36);
            posInfo.frozenQuantity = responsePacket.getString(33);
            // quantity and totalQuantity both read column 34, so they always hold the same text.
            posInfo.totalQuantity = responsePacket.getString(34);

            positions.add(posInfo);

            // A row is preselected only if its code equals the saved stockCode and its marketType
            // fits the saved orderDirection (18 maps to 1, anything else to 2). If both saved
            // quantities are -1, that is enough. If neither is -1, positionType must also equal
            // pendingQuantity and direction must equal filledQuantity. If exactly one of them is
            // -1, no row matches. The selectedIndex == -1 test keeps the first match only.
            if (holderInfo != null) {
                if (TextUtils.equals(holderInfo.stockCode, posInfo.code)
                        && (holderInfo.orderDirection == 18 ? 1 : 2) == posInfo.marketType
                        && selectedIndex == -1
                        && holderInfo.pendingQuantity == -1 && holderInfo.filledQuantity == -1) {
                    posInfo.selected = true;
                    selectedIndex = i;
                    selectedPosition = posInfo;
                } else if (TextUtils.equals(holderInfo.stockCode, posInfo.code)
                        && (holderInfo.orderDirection == 18 ? 1 : 2) == posInfo.marketType
                        && selectedIndex == -1
                        && holderInfo.pendingQuantity != -1
                        && holderInfo.filledQuantity != -1
                        && posInfo.positionType == holderInfo.pendingQuantity &&
                        posInfo.direction == holderInfo.filledQuantity) {
                    posInfo.selected = true;
                    selectedIndex = i;
                    selectedPosition = posInfo;
                }
            }

            StockInfo stockInfo = new StockInfo();
            stockInfo.code = posInfo.code;
            // This inverts the mapping above (marketType 1 becomes 18, any other value 19), so
            // quote requests use the same market numbers as the saved orderDirection.
            stockInfo.market = (byte) (posInfo.marketType == 1 ? 18 : 19);
            stockInfos.add(stockInfo);
        }

        // The event's index is always 0 whatever selectedIndex became; the selected row travels as
        // the PositionInfo.
        EventBus.getDefault().post(new SelectedPositionEvent(0, selectedPosition));

        // The returned list has the same size and order as positions, which applyQuotes relies on
        // when it pairs entries by index.
        return stockInfos;
    }

    /**
     * Returns null without touching any flags when no holder info is saved.
     */
    public List<PositionInfo> applyFilter(String stockCode) {
        PositionInfo selectedPosition = new PositionInfo();
        selectedIndex = -1;
        OrderStatusInfo holderInfo = readSavedHolderInfo();
        if (holderInfo == null) return null;
        int i = 0;
        for (PositionInfo position : positions) {
            // When both saved quantities are -1, rows match on the stockCode argument alone, with
            // no market check. Otherwise they match on the saved stockCode, positionType and
            // direction, and the argument is ignored.
            if (holderInfo.pendingQuantity == -1 && holderInfo.filledQuantity == -1) {
                if (TextUtils.equals(stockCode, position.code) && selectedIndex == -1) {
                    position.selected = true;
                    selectedIndex = i;
                    selectedPosition = position;
                } else {
                    // Every row that is not chosen is cleared, so at most one position ends up
                    // flagged.
                    position.selected = false;
                }
            } else {
                if (TextUtils.equals(holderInfo.stockCode, position.code)
                        && position.positionType == holderInfo.pendingQuantity
                        && position.direction == holderInfo.filledQuantity
                        && selectedIndex == -1) {
                    position.selected = true;
                    selectedIndex = i;
                    selectedPosition = position;
                } else {
                    position.selected = false;
                }
            }
            i++;
        }
        // After this call getSelectedIndex reports -1; the chosen row is known only from its
        // selected flag and the posted event.
        selectedIndex = -1;
        EventBus.getDefault().post(new SelectedPositionEvent(0, selectedPosition));
        return positions;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public List<PositionInfo> getPositions() {
        return positions;
    }

    /**
     * stockInfos must be in positions order and no longer than positions, as in the list
     * loadPositions returns, because each entry i is written into positions.get(i).
     */
    public List<PositionInfo> applyQuotes(List<StockInfo> stockInfos) {
        int i = 0;
        String value = "";
        for (StockInfo stockInfo : stockInfos) {
            PositionInfo posInfo = positions.get(i);
            // A zero or negative nowPrice falls back to closePrice for the current price.
            if (stockInfo.nowPrice > 0) {
                posInfo.currentPrice = DecimalUtils.formatFloatScaled((float) stockInfo.nowPrice, stockInfo.decimals, stockInfo.decimals);
            } else {
                posInfo.currentPrice = DecimalUtils.formatFloatScaled((float) stockInfo.closePrice, stockInfo.decimals, stockInfo.decimals);
            }
            posInfo.bidPrice = DecimalUtils.formatFloatScaled((float) stockInfo.bidPrice, stockInfo.decimals, stockInfo.decimals);
            posInfo.askPrice = DecimalUtils.formatFloatScaled((float) stockInfo.askPrice, stockInfo.decimals, stockInfo.decimals);
            posInfo.settlementPrice = DecimalUtils.formatFloatScaled((float) stockInfo.settlementPrice, stockInfo.decimals, stockInfo.decimals);

            // Each computed value fills its column only when the reply left that column empty.
            if (TextUtils.isEmpty(posInfo.fieldValues.get(lastPriceKey))) {
                posInfo.fieldValues.put(lastPriceKey, posInfo.currentPrice);
            }
            if (TextUtils.isEmpty(posInfo.fieldValues.get(avgPriceKey))) {
                try {
                    // Average price is totalCost / (quantity × contractUnit), for example 1500 /
                    // (3 × 10000) = 0.05, shown as 0.0500 with 4 decimals. A zero quantity gives
                    // an infinite or NaN float, which the BigDecimal constructor rejects, so the
                    // catch stores "0.00".
                    float fAvgPrice = Float.parseFloat(posInfo.totalCost)
                            / (Float.parseFloat(posInfo.quantity) * stockInfo.contractUnit.shortValue());
                    BigDecimal decimal = new BigDecimal(fAvgPrice);
                    decimal = decimal.setScale(stockInfo.decimals, BigDecimal.ROUND_HALF_UP);
                    value = decimal.toString();
                } catch (Exception e) {
                    value = "0.00";
                } finally {
                    // The finally block stores value whether it was computed or fell back to
                    // "0.00".
                    posInfo.fieldValues.put(avgPriceKey, value);
                }
            }
            if (TextUtils.isEmpty(posInfo.fieldValues.get(profitKey))) {
                try {
                    float quantity = Float.parseFloat(posInfo.quantity);
                    float price = Float.parseFloat(posInfo.currentPrice);
                    // All three fields are parsed unconditionally, so an empty costPrice sends the
                    // row to "0.00" even when totalCost is present.
                    float costPrice = Float.parseFloat(posInfo.costPrice);
                    // 无总成本时按成本价 × 数量 × 合约乘数计算
                    float cost = TextUtils.isEmpty(posInfo.totalCost)
                            ? costPrice * quantity * stockInfo.contractUnit.shortValue()
                            : Float.parseFloat(posInfo.totalCost);
                    // Market value minus cost for a right position (direction 0), cost minus market
                    // value for an obligation, e.g. 10000 × 3 × 0.06 - 1500 is about 300.
                    value = String.valueOf((posInfo.direction == 0 ? -1 : 1) * (cost - stockInfo.contractUnit.shortValue() * quantity * price));
                } catch (Exception e) {
                    value = "0.00";
                } finally {
                    posInfo.fieldValues.put(profitKey, value);
                }
            }
            i++;
        }
        return positions;
    }

    /**
     * Parses the JSON saved under "hyinfo" with Gson. Malformed JSON makes fromJson throw to the
     * caller.
     */
    private OrderStatusInfo readSavedHolderInfo() {
        QlMobileApp app = QlMobileApp.getInstance();
        String holderInfoJson = app.spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(holderInfoJson)) return null;
        Gson gson = new Gson();
        return gson.fromJson(holderInfoJson, OrderStatusInfo.class);
    }
}
