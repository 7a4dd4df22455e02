/*
 * Shows the option account's fund figures as a list of label and value rows, filled from trade
 * server replies. initData binds the adapter and sends the first request through initScreenSize.
 * Replies come back through the handler set on app.mTradeqqNet, and onHandleMessage routes them to
 * one of the two reply handlers. If the first reply (logged as [146,254]) gives no usable rows, or
 * message 102 arrives for it, initApp reads the opt_银行资金表 config section and sends the second
 * query (logged as [146,217]). The columns of that reply are labelled from the same section, and
 * both handlers clear and refill the shared infoRows.
 */
package com.sellalia.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.AppResources;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.adapter.MultiItemAdapter;
import com.sellalia.bean.TradeRequestBase;
import com.sellalia.protocol.RecordTable;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.IniFileReader;
import com.sellalia.utils.QuoteFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class MoneyInfoActivity extends BaseActivity implements View.OnClickListener {
    private static final String LOG_TAG = MoneyInfoActivity.class.getSimpleName();

    private ListView listView;
    private TextView titleView;
    private TextView backView;
    private MultiItemAdapter<InfoRow> adapter;

    /**
     * Skin colour read once in initViews and applied to both text views of every row.
     */
    private int textColor;
    /**
     * Loaded lazily from app.getTradeCfg() by whichever of initApp or loadFieldConfig runs first.
     */
    private IniFileReader tradeConfig = null;
    private final List<InfoRow> infoRows = new ArrayList<>();
    /**
     * Maps a reply column index to its label. SparseArray keeps keys sorted, so rows appear in
     * ascending column order rather than config order, and a repeated column index keeps only the
     * last label put.
     */
    private final SparseArray<String> fieldNames = new SparseArray<>();

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(AppResources.LayoutResources.ql_activity_money_info);
    }

    @Override
    protected void initViews() {
        listView = (ListView) findViewById(AppResources.ViewIdResources.lv_money_info);
        titleView = (TextView) findViewById(AppResources.ViewIdResources.tv_title);
        backView = (TextView) findViewById(AppResources.ViewIdResources.tv_back);

        textColor = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main);
    }

    @Override
    protected void initData() {
        titleView.setText("资金信息");
        adapter = new MultiItemAdapter<InfoRow>(context, AppResources.LayoutResources.ql_item_money_info) {
            @Override
            protected void convert(AdapterViewHolder holder, InfoRow record) {
                holder.setText2(AppResources.ViewIdResources.tv_des_info, record.desc);
                holder.setTextColor2(AppResources.ViewIdResources.tv_des_info, textColor);
                holder.setText2(AppResources.ViewIdResources.tv_value, record.value);
                holder.setTextColor2(AppResources.ViewIdResources.tv_value, textColor);
            }
        };
        listView.setAdapter(adapter);

        // 查询个股期权资金
        initScreenSize();
    }

    @Override
    protected void initListeners() {
        backView.setOnClickListener(this);
    }

    @Override
    protected void initExtra() {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == AppResources.ViewIdResources.tv_back) {
            // Reports result code 578 to whichever screen started this one for a result, then
            // closes.
            setResult(578);
            finish();
        }
    }

    private void initApp() {
        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }

        // funcnum says how many funcN entries to scan. A missing key gives 0, so no second query
        // is sent and the list keeps whatever it showed.
        int filedNum = tradeConfig.getInt("opt_银行资金表", "funcnum", 0);
        for (int i = 0; i < filedNum; i++) {
            String strKey = "func" + (i + 1);
            String strFileds = tradeConfig.getValue("opt_银行资金表", strKey, "");
            // Each funcN value is comma-separated. Fields 1 and 2 are read as ints, and only the
            // pair 146,217 sends the query, once for each matching entry.
            int mainKey = QuoteFormatUtils.parseFieldInt(strFileds, 1, ',');
            int childKey = QuoteFormatUtils.parseFieldInt(strFileds, 2, ',');
            DebugLog.logInfo(LOG_TAG, "mainType:" + mainKey + " childType:" + childKey);

            if (mainKey == 146 && childKey == 217) {
                // 个股期权资金查询
                queryOptionAssetDetail();
            }
        }
    }

    private void initScreenSize() {
        DebugLog.logInfo(LOG_TAG, "个股期权资金查询[146,254]");

        // The handler is set before each request so the reply reaches this screen's
        // onHandleMessage.
        app.mTradeqqNet.setHandler(handler);
        TradeRequestBase tradeRequestBase = new TradeRequestBase();
        tradeRequestBase.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        tradeRequestBase.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
        app.mTradeqqNet.requestAccount(tradeRequestBase);
    }

    // [146,217]
    private void queryOptionAssetDetail() {
        DebugLog.logInfo(LOG_TAG, "个股期权资金查询[146,217]");

        app.mTradeqqNet.setHandler(handler);
        TradeRequestBase tradeRequestBase = new TradeRequestBase();
        tradeRequestBase.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        tradeRequestBase.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
        app.mTradeqqNet.queryBankFund(tradeRequestBase);
    }

    @Override
    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
            // Code 100 carries a RecordTable in obj, with arg1 telling which query it answers. Any
            // other obj type is ignored.
            case 100: {
                int mainKey = msg.arg1;
                if (mainKey == 254) {
                    if (msg.obj instanceof RecordTable) {
                        handleAssetDetail((RecordTable) msg.obj);
                    }
                } else if (mainKey == 217) { // [146,217]
                    if (msg.obj instanceof RecordTable) {
                        handleAssetList((RecordTable) msg.obj);
                    }
                }
            }
            break;
            // Code 102 with arg1 254 leads to the same second query as an empty first reply.
            case 102: {
                int queryType = msg.arg1;
                if (queryType == 254) {
                    initApp();
                }
            }
            break;
            default:
                break;
        }
    }

    private void handleAssetList(RecordTable response) {
        // Labels are cleared and reloaded on every reply, so fieldNames holds exactly the columns
        // the config lists at that moment.
        loadFieldConfig();
        infoRows.clear();

        response.moveToFirst();
        int rowNum = response.getRowCount();
        DebugLog.logInfo(LOG_TAG, "[146,217]--->num:" + rowNum);
        int filedNum = fieldNames.size();
        DebugLog.logInfo(LOG_TAG, "[146,217]--->filedNum:" + filedNum);

        // Each row adds one entry per configured column whose value is non-empty. Two rows and
        // three columns give at most six entries.
        for (int i = 0; i < rowNum; i++) {
            response.moveToRow(i);
            for (int j = 0; j < filedNum; j++) {
                int fieldKey = fieldNames.keyAt(j);
                String strValue = response.getString(fieldKey);
                if (!TextUtils.isEmpty(strValue)) {
                    InfoRow infoRow = new InfoRow();
                    infoRow.value = strValue;
                    infoRow.desc = fieldNames.get(fieldKey);
                    DebugLog.logInfo(LOG_TAG, "key:" + fieldKey + " value:" + infoRow.value + " desc:" + infoRow.desc);
                    infoRows.add(infoRow);
                }
            }
        }

        adapter.replaceAll(infoRows);
    }

    private void loadFieldConfig() {
        //列名
        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }

        // Each cN value is comma-separated. Field 1 is the label, and field 3 starts with the
        // column index before a ':'. For example "Balance,x,12:y" labels column 12 as Balance.
        int columnNum = tradeConfig.getInt("opt_银行资金表", "cn", 0);
        fieldNames.clear();
        for (int i = 0; i < columnNum; i++) {
            String strKey = "c" + (i + 1);
            String strColumn = tradeConfig.getValue("opt_银行资金表", strKey, "");

            String filedName = QuoteFormatUtils.extractField(strColumn, 1, ',');
            String strField = QuoteFormatUtils.extractField(strColumn, 3, ',');
            int filedKey = QuoteFormatUtils.parseFieldInt(strField, 1, ':');
            DebugLog.logInfo(LOG_TAG, "filedName:" + filedName + " filedKey:" + filedKey);

            fieldNames.put(filedKey, filedName);
        }
    }

    private void handleAssetDetail(RecordTable response) {
        response.moveToFirst();
        int rowNum = response.getRowCount();
        DebugLog.logInfo(LOG_TAG, "[146,254]--->num:" + rowNum);

        // An empty table goes straight to the second query and leaves the current list untouched.
        if (rowNum == 0) {
            initApp();
            return;
        }

        infoRows.clear();
        for (int i = 0; i < rowNum; i++) {
            response.moveToRow(i);

            // Columns 20 to 25 hold three label/value pairs per row. A pair is kept if either side
            // is non-empty.
            InfoRow infoRow = new InfoRow();
            InfoRow infoRow2 = new InfoRow();
            InfoRow infoRow3 = new InfoRow();

            infoRow.desc = response.getString(20);
            infoRow.value = response.getString(21);

            infoRow2.desc = response.getString(22);
            infoRow2.value = response.getString(23);

            infoRow3.desc = response.getString(24);
            infoRow3.value = response.getString(25);

            DebugLog.logInfo("desc:" + infoRow.desc + "value:" + infoRow.value);
            DebugLog.logInfo("desc2:" + infoRow2.desc + "value:" + infoRow2.value);
            DebugLog.logInfo("desc3:" + infoRow3.desc + "value:" + infoRow3.value);

            if (!TextUtils.isEmpty(infoRow.desc) || !TextUtils.isEmpty(infoRow.value))
                infoRows.add(infoRow);
            if (!TextUtils.isEmpty(infoRow2.desc) || !TextUtils.isEmpty(infoRow2.value))
                infoRows.add(infoRow2);
            if (!TextUtils.isEmpty(infoRow3.desc) || !TextUtils.isEmpty(infoRow3.value))
                infoRows.add(infoRow3);
        }

        // The list is shown only when the first kept pair has a label. Otherwise the second query
        // is sent, and its reply replaces the list.
        if (infoRows.size() == 0) {
            initApp();
        } else {
            InfoRow infoRow = infoRows.get(0);
            if (infoRow == null || TextUtils.isEmpty(infoRow.desc)) {
                initApp();
            } else {
                adapter.replaceAll(infoRows);
            }
        }
    }

    /**
     * One displayed row: desc goes to the label view and value to the value view.
     */
    private class InfoRow {
        public String desc;
        public String value;
    }
}
