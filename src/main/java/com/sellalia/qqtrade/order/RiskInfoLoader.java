/*
 * Builds the account risk rows shown on the option order screen. loadLabels reads label and
 * record-key pairs from a trade config section into two parallel lists and passes the labels to
 * the callback. requestAccount asks the trade connection for account data, and buildRiskRows then
 * reads each configured key from the reply to produce strings of label followed by value.
 * Risk-degree values are shown as percentages. When there are more than three rows, the result is
 * cut to the first two rows plus the larger of the two risk degrees.
 */
package com.sellalia.qqtrade.order;

import android.text.TextUtils;

import com.sellalia.app.QlMobileApp;
import com.sellalia.bean.TradeRequestBase;
import com.sellalia.protocol.RecordTable;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.IniFileReader;
import com.sellalia.utils.QuoteFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class RiskInfoLoader {
    private static final String TAG = RiskInfoLoader.class.getSimpleName();
    /**
     * labels and keys are filled together, so the entry at each index in one list belongs to the
     * entry at the same index in the other.
     */
    private final List<String> labels = new ArrayList<>();
    private final List<Integer> keys = new ArrayList<>();

    public interface RiskCallback {
        void onRiskRows(List<String> rows);
    }

    /**
     * Reads the labels and keys afresh on each call (the order screen calls it for every contract
     * it loads).
     */
    public void loadLabels(RiskCallback callback) {
        labels.clear();
        keys.clear();
        QlMobileApp app = QlMobileApp.getInstance();
        IniFileReader tradeCfg = app.getTradeCfg();
        int riskCount = tradeCfg.getInt("opt_\u671f\u6743\u4e0b\u5355\u8d44\u91d1", "cn", 0);
        for (int i = 0; i < riskCount; i++) {
            String cInfo = tradeCfg.getValue("opt_\u671f\u6743\u4e0b\u5355\u8d44\u91d1", "c" + (i + 1), "");
            String label = QuoteFormatUtils.extractField(cInfo, 1, ',');
            labels.add(label);
            String fieldInfo = QuoteFormatUtils.extractField(cInfo, 3, ',');
            int fieldKey = QuoteFormatUtils.parseFieldInt(fieldInfo, 1, ':');
            keys.add(fieldKey);
        }
        // The callback receives the internal labels list itself, which the next loadLabels call
        // clears and refills.
        callback.onRiskRows(labels);
    }

    /**
     * Unlike QqOrderService.queryAccount, this leaves the trade connection's handler as it was.
     */
    public void requestAccount() {
        QlMobileApp app = QlMobileApp.getInstance();
        TradeRequestBase requestBase = new TradeRequestBase();
        requestBase.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        requestBase.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
        app.mTradeqqNet.requestAccount(requestBase);
    }

    /**
     * loadLabels must run first: with no keys loaded, the result is an empty list.
     */
    public List<String> buildRiskRows(RecordTable responsePacket) {
        int k = 0;
        // These hold the row indexes of the two risk degrees and stay 0 when no label matches. In
        // that case row 0 is compared with itself and shown as the third row.
        int syfxd = 0;
        int sjfxd = 0;
        List<String> values = new ArrayList<>();
        int i = 0;

        for (int key : keys) {
            String label = labels.get(i++);
            String value = responsePacket.getString(key);
            DebugLog.logInfo(TAG, "key:" + key + "  " + label + value);
            if (label.contains("风险度")) {
                // A label containing 实时风险度 sets sjfxd, and any other 风险度 label sets syfxd; for
                // each, the last match wins.
                if (label.contains("实时风险度")) {
                    sjfxd = i - 1;
                } else {
                    syfxd = i - 1;
                }
            }
            if (label.contains("风险度")) {
                // A plain ratio becomes a percentage, for example "0.85" becomes "85.0%". An
                // unparseable value is kept as it is, so an empty value turns into "0.0" below,
                // with no percent sign.
                if (!value.contains("%")) {
                    try {
                        float ratio = Float.parseFloat(value);
                        ratio *= 100;
                        value = String.valueOf(ratio) + "%";
                    } catch (Exception e) {
                        DebugLog.logError(TAG, e.toString());
                    }

                }
            }
            if (TextUtils.isEmpty(value)) {
                value = "0.0";
            }
            values.add(value);
        }
        List<String> mrzj = new ArrayList<>();
        // With four or more values the result is rows 0 and 1, then one risk row, and the method
        // returns. Example: syfxd at 85.0% against sjfxd at 120.0% shows the sjfxd row. A tie or a
        // parse failure also shows sjfxd.
        if (values.size() > 3) {
            int j = 0;
            for (String value : values) {
                if (j == 2) {
                    // 第三行只显示两种风险度中较大的一个，之后的行不再显示
                    String syfxdvalue = values.get(syfxd);
                    String[] syfxdA = syfxdvalue.split("%");
                    String sjfxdvalue = values.get(sjfxd);
                    String[] sjfxdA = sjfxdvalue.split("%");
                    boolean syfxdLarger = false;
                    try {
                        syfxdLarger = Float.parseFloat(syfxdA[0]) > Float.parseFloat(sjfxdA[0]);
                    } catch (NumberFormatException e) {
                        DebugLog.logError(TAG, e.toString());
                    }
                    if (!syfxdLarger) {
                        mrzj.add(labels.get(sjfxd) + values.get(sjfxd));
                    } else {
                        mrzj.add(labels.get(syfxd) + values.get(syfxd));
                    }
                    return mrzj;
                }
                // Label and value are joined with no separator between them.
                mrzj.add(labels.get(k++) + value);
                j++;
            }
        } else {
            for (String value : values) {
                mrzj.add(labels.get(k++) + value);
            }
        }
        return mrzj;
    }
}
