/*
 * Reads column 24 from every row of a response table, adds each value as a line ending in a
 * newline, and opens DialogActivity with the combined text under the "message" extra.
 */
package com.sellalia.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.sellalia.gf.hq.activity.DialogActivity;
import com.sellalia.protocol.RecordTable;
import com.sellalia.utils.DebugLog;

public class RiskTipHelper {
    private static final String TAG = RiskTipHelper.class.getSimpleName();
    /**
     * Created eagerly and held for the process lifetime; the helper keeps no per-call state.
     */
    private static final RiskTipHelper INSTANCE = new RiskTipHelper();

    private RiskTipHelper() {
    }

    public static RiskTipHelper getInstance() {
        return INSTANCE;
    }

    public void showRiskTips(Activity activity, RecordTable responsePacket) {
        String message = "";
        try {
            int i, count = responsePacket.getRowCount();
            for (i = 0; i < count; i++) {
                responsePacket.moveToRow(i);
                // Every row adds at least "\n", so any table with one or more rows produces a
                // non-empty message. A null value becomes "null\n".
                message += responsePacket.getString(24) +"\n";
            }

            // Only a table with zero rows leaves the message empty and skips the activity.
            if (!TextUtils.isEmpty(message)) {
                Intent intent = new Intent(activity, DialogActivity.class);
                intent.putExtra("message", message);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.logDebug(TAG, "showRiskTip: " + e.getLocalizedMessage());
        }
    }
}
