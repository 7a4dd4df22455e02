/*
 * Shows the options holdings screen: a six-slot summary of account funds above a list of option
 * positions, both laid out from column definitions in the trade config. Each onResume starts a
 * chain of requests. The account reply (arg1 217) fills the summary and sends the positions query.
 * Its reply (arg1 218) builds the PositionInfo rows and asks the quote server for prices, and the
 * quote reply on messageHandler fills in prices and derived columns, plus the floating profit
 * total for market code 208. Tapping a row opens its action panel, which leads to the order or
 * quote page, a detail page, or a dialog that closes the whole holding through submitOrder.
 */
package com.sellalia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.AppResources;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.adapter.MultiItemAdapter;
import com.sellalia.app.IndexedValue;
import com.sellalia.bean.OrderInfo;
import com.sellalia.bean.PositionInfo;
import com.sellalia.bean.StockInfo;
import com.sellalia.bean.TradeRequestBase;
import com.sellalia.bean.StatusRequest;
import com.sellalia.bean.OrderStatusInfo;
import com.sellalia.protocol.QuoteRequests;
import com.sellalia.protocol.RecordTable;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.PrefsUtils;
import com.sellalia.utils.QuoteFormatUtils;
import com.sellalia.view.OrderConfirmDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 期权持仓
 */

public class OptionsOpenActivity extends BaseActivity {

    private static final String TAG = OptionsOpenActivity.class.getSimpleName();
    /**
     * Broker code read from the login ini under "qsdm". The value 208 makes the summary and the
     * per-row profit fall back to figures computed from the open prices.
     */
    private int marketCode;
    private ListView listView;
    private LinearLayout titleGroup;
    private int dividerColor;
    /**
     * One record key per configured list column, in column order. Merged header columns still get
     * their own entry, so index i here is the i-th data cell of a row, not the i-th header cell.
     */
    private final List<Integer> columnKeys = new ArrayList<>();
    /**
     * detailKeys and detailLabels are parallel lists built once from the "opt_期权详情" section.
     * detailValues is rebuilt on each detail tap in the same order, so the detail page can pair
     * them by index.
     */
    private final ArrayList<Integer> detailKeys = new ArrayList<>();
    private final ArrayList<String> detailLabels = new ArrayList<>();
    private final ArrayList<String> detailValues = new ArrayList<>();
    private MultiItemAdapter<PositionInfo> adapter;
    /**
     * Position of the row whose action panel is open, or -1 when none. convert compares it with
     * each holder position to highlight that row and show its buttons.
     */
    private int selectedRow = -1;
    /**
     * moneyLabelViews and moneyValueViews are the six fixed summary slots. moneyKeys and
     * moneyLabels hold one entry per config line and may be longer. moneyValues is rebuilt on each
     * summary reply, and its index i corresponds to moneyKeys and moneyLabels index i.
     */
    private final List<TextView> moneyLabelViews = new ArrayList<>();
    private final List<TextView> moneyValueViews = new ArrayList<>();
    private final List<Integer> moneyKeys = new ArrayList<>();
    private final List<String> moneyLabels = new ArrayList<>();
    private final List<String> moneyValues = new ArrayList<>();
    /**
     * Shared by three steps: the positions reply fills it, the quote reply updates its entries by
     * list position, and the close dialog reads from it. The adapter is given this same list
     * through replaceAll.
     */
    private final List<PositionInfo> holdings = new ArrayList<>();
    /**
     * Record field number read as the position direction, taken from the "ccfx" config value and 0
     * when absent. A direction of 0 is shown as "权利" and closed by selling; any other value is
     * "义务" and closed by buying.
     */
    private int directionIndex;
    /**
     * Keys of the list columns whose labels contain 均价, 现价 and 盈亏. The quote handler computes
     * these cells when the position record leaves them empty. A key stays 0 if no label matches.
     */
    private int avgPriceKey;
    private int currentPriceKey;
    private int profitKey;
    /**
     * orderPrice and selectedHolding are set by showOrderDialog and read by submitOrder, so an
     * order can only be sent after a dialog has been shown.
     */
    private String orderPrice = null;
    private PositionInfo selectedHolding = null;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(AppResources.LayoutResources.ql_activity_options_open);
    }

    @Override
    protected void initViews() {
        findViewById(AppResources.ViewIdResources.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(AppResources.ViewIdResources.tv_title)).setText("持仓");

        // The value views must be added in the same order as the config entries c1 to c6, because
        // every later loop addresses them by the same index as moneyLabels and moneyValues.
        moneyValueViews.add((TextView) findViewById(AppResources.ViewIdResources.tv_zzc));
        moneyValueViews.add((TextView) findViewById(AppResources.ViewIdResources.tv_fdyk));
        moneyValueViews.add((TextView) findViewById(AppResources.ViewIdResources.tv_zsz));
        moneyValueViews.add((TextView) findViewById(AppResources.ViewIdResources.tv_yzybzj));
        moneyValueViews.add((TextView) findViewById(AppResources.ViewIdResources.tv_kyzj));
        moneyValueViews.add((TextView) findViewById(AppResources.ViewIdResources.tv_fxd));

        moneyLabelViews.add((TextView) findViewById(AppResources.ViewIdResources.tv_money_label1));
        moneyLabelViews.add((TextView) findViewById(AppResources.ViewIdResources.tv_money_label2));
        moneyLabelViews.add((TextView) findViewById(AppResources.ViewIdResources.tv_money_label3));
        moneyLabelViews.add((TextView) findViewById(AppResources.ViewIdResources.tv_money_label4));
        moneyLabelViews.add((TextView) findViewById(AppResources.ViewIdResources.tv_money_label5));
        moneyLabelViews.add((TextView) findViewById(AppResources.ViewIdResources.tv_money_label6));

        titleGroup = (LinearLayout) findViewById(AppResources.ViewIdResources.ll_title_group);
        listView = (ListView) findViewById(AppResources.ViewIdResources.listview);
        // This divider color is later used as the background of each generated header cell in
        // initColumns.
        dividerColor = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_divider);
    }

    @Override
    protected void initData() {
        // initScreenSize reads the funds-summary section of the config and has nothing to do with
        // screen size. The three init calls fill the key and label lists that the adapter and both
        // reply handlers index into, so they run before the adapter is created.
        initScreenSize();
        initColumns();
        initDetailColumns();
        marketCode = app.getMIniFile().getInt("login", "qsdm", 0);
        adapter = new MultiItemAdapter<PositionInfo>(this, AppResources.LayoutResources.ql_item_listview_optionsopen) {
            @Override
            protected void convert(AdapterViewHolder holder, final PositionInfo item) {
                TextView tv_ccfx = (TextView) holder.findView(AppResources.ViewIdResources.tv_ccfx);
                tv_ccfx.setVisibility(View.VISIBLE);
                // The covered flag takes precedence over direction: a covered position is tagged
                // "备兑" in yellow whatever its direction. Otherwise direction 0 gets the up color
                // and red frame, and any other value gets the down color and green frame.
                tv_ccfx.setText(item.coveredFlag == 1 ? "备兑"
                        : item.direction == 0 ? "权利" : "义务");
                tv_ccfx.setTextColor(ContextCompat.getColor(OptionsOpenActivity.this,
                        item.coveredFlag == 1 ? AppResources.ColorResources.ql_yellow
                                : item.direction == 0 ? AppResources.ColorResources.ql_price_up : AppResources.ColorResources.ql_price_down));
                tv_ccfx.setBackgroundResource(item.coveredFlag == 1 ? AppResources.DrawableBackgroundResources.bg_rectangle_yellow
                        : item.direction == 0 ? AppResources.DrawableBackgroundResources.bg_rectangle_red : AppResources.DrawableBackgroundResources.bg_rectangle_green);

                List<TextView> textViews = new ArrayList<>();
                textViews.add((TextView) holder.findView(AppResources.ViewIdResources.tv_filed1));
                textViews.add((TextView) holder.findView(AppResources.ViewIdResources.tv_filed2));
                textViews.add((TextView) holder.findView(AppResources.ViewIdResources.tv_filed3));
                textViews.add((TextView) holder.findView(AppResources.ViewIdResources.tv_filed4));
                textViews.add((TextView) holder.findView(AppResources.ViewIdResources.tv_filed5));
                textViews.add((TextView) holder.findView(AppResources.ViewIdResources.tv_filed6));

                // Cell i shows the value stored under columnKeys[i]. Only the sixth cell is
                // colored, green-side when the text contains a minus sign and red-side otherwise.
                // An empty sixth cell gets no color call, so a recycled view keeps its previous
                // color.
                int i = 0;
                for (TextView tv : textViews) {
                    String text = item.fieldValues.get(columnKeys.get(i));
                    tv.setText(TextUtils.isEmpty(text) ? "" : text);
                    if (i == 5) {
                        if (!TextUtils.isEmpty(text)) {
                            tv.setTextColor(ContextCompat.getColor(OptionsOpenActivity.this,
                                    text.contains("-") ? AppResources.ColorResources.ql_price_down : AppResources.ColorResources.ql_price_up));
                        }
                    }
                    i++;
                }
                holder.setText2(AppResources.ViewIdResources.tv_dqDate, TextUtils.isEmpty(item.expireDate) ? "" : item.expireDate);
                holder.setText2(AppResources.ViewIdResources.tv_dqDays, "剩余" + item.remainingDays + "天");

                View ll_group = holder.findView(AppResources.ViewIdResources.ll_group);
                // The selected row gets a yellow background and its ll_show button panel. Every
                // other row is transparent with the panel gone, so only one panel is open at a
                // time.
                ll_group.setBackgroundColor(selectedRow == holder.getPosition() ? ContextCompat.getColor(OptionsOpenActivity.this, AppResources.ColorResources.ql_yellow) : Color.TRANSPARENT);

                View rl_show = holder.findView(AppResources.ViewIdResources.ll_show);
                rl_show.setVisibility(selectedRow == holder.getPosition() ? View.VISIBLE : View.GONE);

                View tv_order = holder.findView(AppResources.ViewIdResources.tv_order);
                // Each of the four buttons gets a listener carrying this holder's position.
                // Binding the row again replaces the listeners, so a recycled view always acts on
                // the row it currently shows.
                tv_order.setOnClickListener(new RowButtonListener(holder.getPosition()));
                View tv_hq = holder.findView(AppResources.ViewIdResources.tv_hq);
                tv_hq.setOnClickListener(new RowButtonListener(holder.getPosition()));
                View tv_detail = holder.findView(AppResources.ViewIdResources.tv_detail);
                tv_detail.setOnClickListener(new RowButtonListener(holder.getPosition()));
                View tv_qp = holder.findView(AppResources.ViewIdResources.tv_qp);
                tv_qp.setOnClickListener(new RowButtonListener(holder.getPosition()));
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void initListeners() {

    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping the open row closes it (selectedRow goes back to -1). Tapping another row
            // moves the selection there. The full refresh then redraws both rows.
            if (selectedRow == position) {
                selectedRow = -1;
            } else {
                selectedRow = position;
            }
            adapter.notifyDataSetChanged();
        }
    };

    private void initScreenSize() {
        iniFile = app.getTradeCfg();
        // Each cN entry is a comma-separated string. Its first field is the label, and the integer
        // in the first colon-separated part of its third field is the record key to read.
        int count = iniFile.getInt("opt_期权持仓资金", "cn", 0);
        for (int i = 0; i < count; i++) {
            String key = "c" + (i + 1);
            String value = iniFile.getValue("opt_期权持仓资金", key, "");
            String label = QuoteFormatUtils.extractField(value, 1, ',');
            moneyLabels.add(label);
            // Only the first six labels have a slot on screen. Further entries are still kept in
            // moneyLabels and moneyKeys, because applyPositionSummary uses them to choose a risk
            // degree for the last slot.
            if (i < moneyLabelViews.size()) {
                moneyLabelViews.get(i).setText(label);
            }
            int filedKey = QuoteFormatUtils.parseFieldInt(QuoteFormatUtils.extractField(value, 3, ','), 1, ':');
            DebugLog.logInfo(TAG, "filedKey:" + filedKey);
            moneyKeys.add(filedKey);
        }
    }

    // 初始化表格列
    private void initColumns() {
        iniFile = app.getTradeCfg();
        int count = iniFile.getInt("opt_期权持仓列表", "cn", 0);
        // Reads the configured direction field used by parsePositionList; it is read once here,
        // before any record arrives.
        directionIndex = iniFile.getInt("opt_期权持仓列表", "ccfx", 0);
        StringBuilder temp = new StringBuilder();
        for (int i = 0; i < count; i++) {
            String key = "c" + (i + 1);
            String value = iniFile.getValue("opt_期权持仓列表", key, "");
            String label = QuoteFormatUtils.extractField(value, 1, ',');
            int filedKey = QuoteFormatUtils.parseFieldInt(QuoteFormatUtils.extractField(value, 3, ','), 1, ':');
            DebugLog.logInfo(TAG, "filedKey:" + filedKey + " label:" + label);
            // Matching is by substring, so if several columns match, the later one wins. A label
            // containing more than one of these words sets more than one key.
            if (label.contains("均价")) {
                avgPriceKey = filedKey;
            }
            if (label.contains("现价")) {
                currentPriceKey = filedKey;
            }
            if (label.contains("盈亏")) {
                profitKey = filedKey;
            }
            // 第2、4列的标题与下一列合并为“上/下”形式显示
            if (i != 1 && i != 3) {
                temp.append(label);
                TextView tv = new TextView(context);
                if (i == 0) {
                    tv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 3, ViewGroup.LayoutParams.MATCH_PARENT));
                } else {
                    tv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 2 / 9, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                tv.setGravity(Gravity.CENTER);
                tv.setText(temp.toString());
                tv.setTextColor(ContextCompat.getColor(context, AppResources.ColorResources.text_gray));
                tv.setTextSize(14);
                tv.setBackgroundColor(dividerColor);
                titleGroup.addView(tv);
                // Clears the pending text so each header cell starts fresh after a merged pair.
                temp.delete(0, temp.length());
            } else {
                temp.append(label).append("/");
            }
            columnKeys.add(filedKey);
        }
    }

    private void initDetailColumns() {
        iniFile = app.getTradeCfg();
        int count = iniFile.getInt("opt_期权详情", "cn", 0);
        for (int i = 0; i < count; i++) {
            String key = "c" + (i + 1);
            String value = iniFile.getValue("opt_期权详情", key, "");
            String label = QuoteFormatUtils.extractField(value, 1, ',');
            int filedKey = QuoteFormatUtils.parseFieldInt(QuoteFormatUtils.extractField(value, 3, ','), 1, ':');
            DebugLog.logInfo(TAG, "filedKey:" + filedKey);
            detailKeys.add(filedKey);
            detailLabels.add(label);
        }
    }

    @Override
    protected void initExtra() {

    }

    @Override
    protected void onHandleMessage(Message msg) {
        DebugLog.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                // Trade replies are told apart by arg1: 218 carries the position records, 217 the
                // account summary, and 213 with a String payload an accepted order.
                if (msg.arg1 == 218 && msg.obj instanceof RecordTable) {
                    parsePositionList((RecordTable) msg.obj);
                } else if (msg.arg1 == 217 && msg.obj instanceof RecordTable) {
                    applyPositionSummary((RecordTable) msg.obj);
                } else if (msg.arg1 == 213 && msg.obj instanceof String) {
                    showToast("委托成功");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The whole chain restarts on every resume, so summary and positions are reloaded after
        // returning from the order or detail pages.
        requestAccountInfo();

    }

    private void requestAccountInfo() {
        // The trade connection reports to this activity's handler, so every request first points
        // it back here.
        app.mTradeqqNet.setHandler(handler);
        TradeRequestBase code = new TradeRequestBase();
        code.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        code.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
        app.mTradeqqNet.requestAccount(code);
    }

    private void requestStockHoldings() {
        DebugLog.logInfo(TAG, "[146,218] 个股持仓查询");
        app.mTradeqqNet.setHandler(handler);
        StatusRequest code = new StatusRequest();
        code.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        code.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
        app.mTradeqqNet.requestPositions(code);
    }

    /**
     * Copies the record value for each key into values. Key 53 is the only exception: it is
     * computed as field 46 divided by field 23, times 100, rounded half-up to one decimal and
     * followed by "%". Empty fields count as 0.0.
     */
    private void appendRowValues(List<String> values, List<Integer> keys, RecordTable packet) {
        String numeratorText = packet.getString(46);
        String denominatorText = packet.getString(23);
        if (TextUtils.isEmpty(numeratorText)) {
            numeratorText = "0.0";
        }
        if (TextUtils.isEmpty(denominatorText)) {
            denominatorText = "0.0";
        }
        for (Integer key : keys) {
            if (key == 53) {
                double numerator = Double.parseDouble(numeratorText);
                double denominator = Double.parseDouble(denominatorText);
                // For example, 12.5 over 50 gives "25.0%". The result is "0.0%" when the divisor
                // is zero or when both fields are equal, and that includes both being empty.
                double ratio = (denominator != 0.0 && numerator != denominator)
                        ? new BigDecimal(numerator / denominator * 100.0).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() : 0.0;
                values.add(ratio + "%");
            } else {
                values.add(packet.getString(key));
            }
        }
    }

    // 刷新总盈亏
    private void updateTotalProfit(List<StockInfo> list) {
        // Only runs when the quote list has exactly one entry per holding. The running sum pairs
        // holdings[i] with list[i] by position.
        if (null == list || list.size() < 1 || holdings.size() != list.size()) {
            return;
        }
        double floatingPL = 0;
        int i = 0;
        for (PositionInfo holding : holdings) {
            if (TextUtils.isEmpty(holding.buyOpenPrice)) {
                holding.buyOpenPrice = "0.0";
            }
            if (TextUtils.isEmpty(holding.sellOpenPrice)) {
                holding.sellOpenPrice = "0.0";
            }
            if (TextUtils.isEmpty(holding.holdQuantity)) {
                holding.holdQuantity = "0";
            }
            // A direction-0 holding earns buy-open minus sell-open price, and others the reverse,
            // times quantity times contract unit. For example, open prices 0.5 and 0.3, quantity 2
            // and unit 10000 give 0.2 × 2 × 10000 = 4000.0.
            if (holding.direction == 0) {
                floatingPL = floatingPL + ((Double.parseDouble(holding.buyOpenPrice) - Double.parseDouble(holding.sellOpenPrice)) * Double.parseDouble(holding.holdQuantity) * list.get(i).contractUnit.shortValue());
            } else {
                floatingPL = floatingPL + ((Double.parseDouble(holding.sellOpenPrice) - Double.parseDouble(holding.buyOpenPrice)) * Double.parseDouble(holding.holdQuantity) * list.get(i).contractUnit.shortValue());
            }
            i++;
        }
        // The total replaces summary slot 1, the second slot, whatever label is configured there,
        // rounded half-up to two decimals.
        moneyValues.set(1, "" + new BigDecimal(floatingPL).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
        i = 0;
        for (TextView textView : moneyLabelViews) {
            if (moneyLabels.get(i).contains("浮动盈亏")) {
                // A floating-profit value that is empty or contains a minus sign is shown in blue,
                // and any other value in red. The labels and values of all six slots are then
                // rewritten from the lists.
                int id = (TextUtils.isEmpty(moneyValues.get(i)) || moneyValues.get(i).contains("-")) ?
                        ContextCompat.getColor(this, AppResources.ColorResources.text_blue) : ContextCompat.getColor(this, AppResources.ColorResources.text_red);
                moneyValueViews.get(i).setTextColor(id);
            }
            moneyLabelViews.get(i).setText(moneyLabels.get(i));
            moneyValueViews.get(i).setText(moneyValues.get(i));
            i++;
        }
    }

    private void applyPositionSummary(RecordTable packet) {
        // The positions query goes out before the summary is processed, so each account reply
        // leads to one fresh positions reply.
        requestStockHoldings();
        moneyValues.clear();
        String fdykValue = packet.getString(21);
        fdykValue = (TextUtils.isEmpty(fdykValue)) ? "0.0" : fdykValue;
        // When field 21 is zero or empty under market 208, the values are only collected here and
        // nothing is drawn. They reach the screen later, when updateTotalProfit fills slot 1 and
        // redraws all six slots after the quotes arrive.
        if (Double.parseDouble(fdykValue) == 0.0 && marketCode == 208) {
            appendRowValues(moneyValues, moneyKeys, packet);
        } else {
            int realRiskDegreeIndex = 0;
            int riskDegreeIndex = 0;
            int index = 0;
            for (Integer key : moneyKeys) {
                String value = packet.getString(key);
                DebugLog.logInfo(TAG, "key:" + key + "  " + value);
                String label = moneyLabels.get(index);

                // Remembers which entries hold the plain and the real-time risk degree. A label
                // without 实时风险度 counts as the plain one, and an index with no match stays 0.
                if (label.contains("风险度")) {
                    if (label.contains("实时风险度")) {
                        realRiskDegreeIndex = index;
                    } else {
                        riskDegreeIndex = index;
                    }
                }
                // A risk degree without "%" is treated as a fraction: "0.5" becomes "50.0%". If
                // parsing fails the raw text is kept, and an empty value then becomes "0.0" with
                // no "%".
                if (label.contains("风险度") && !value.contains("%")) {
                    try {
                        value = String.valueOf(Float.parseFloat(value) * 100) + "%";
                    } catch (Exception e) {
                        DebugLog.logError(TAG, e.toString());
                    }
                }
                value = TextUtils.isEmpty(value) ? "0.0" : value;
                moneyValues.add(value);
                index++;
            }
            index = 0;
            for (TextView label : moneyLabelViews) {
                if (TextUtils.equals(moneyLabels.get(index), "浮动盈亏")) {
                    int id = (TextUtils.isEmpty(moneyValues.get(index)) || moneyValues.get(index).contains("-")) ?
                            ContextCompat.getColor(this, AppResources.ColorResources.text_blue) : ContextCompat.getColor(this, AppResources.ColorResources.text_red);
                    moneyValueViews.get(index).setTextColor(id);
                }
                // With more values than slots, only the last slot (index 5) differs: it shows
                // whichever of the two risk degrees is larger. Ties go to the real-time one; for
                // example, 80% against 95% shows the 95% entry with its label.
                if (moneyValues.size() > moneyLabelViews.size()) {    //值多于显示位时，最后一格显示两个风险度中较大的一个
                    if (index >= moneyLabelViews.size() - 1) {
                        float riskDegree = Float.parseFloat(moneyValues.get(riskDegreeIndex).split("%")[0]);
                        float realRiskDegree = Float.parseFloat(moneyValues.get(realRiskDegreeIndex).split("%")[0]);
                        if (riskDegree <= realRiskDegree) {
                            moneyLabelViews.get(index).setText(moneyLabels.get(realRiskDegreeIndex));
                            moneyValueViews.get(index).setText(moneyValues.get(realRiskDegreeIndex));
                        } else {
                            moneyLabelViews.get(index).setText(moneyLabels.get(riskDegreeIndex));
                            moneyValueViews.get(index).setText(moneyValues.get(riskDegreeIndex));
                        }
                    } else {
                        label.setText(moneyLabels.get(index));
                        moneyValueViews.get(index).setText(moneyValues.get(index));
                    }
                } else {
                    label.setText(moneyLabels.get(index));
                    moneyValueViews.get(index).setText(moneyValues.get(index));
                }
                index++;
            }
        }
    }

    private void parsePositionList(RecordTable packet) {
        holdings.clear();
        List<StockInfo> stockInfos = new ArrayList<>();
        // Each record row becomes one PositionInfo, with fixed field numbers for the named
        // properties. The direction comes from the configured field.
        int rows = packet.getRowCount();
        for (int i = 0; i < rows; i++) {
            packet.moveToRow(i);
            PositionInfo info = new PositionInfo();
            info.market = packet.getInt(7);
            info.stockAccount = packet.getString(5);
            info.contractName = packet.getString(22);
            info.contractCode = packet.getString(20);
            info.availableQuantity = packet.getString(27);
            info.holdQuantity = packet.getString(31);
            info.todayOpenQuantity = packet.getString(32);
            info.enabled = true;
            info.positionQuantity = packet.getString(34);
            info.preSettlePrice = packet.getString(23);
            info.coveredFlag = packet.getInt(28);
            info.frozenQuantity = packet.getString(29);
            info.collateral = packet.getString(54);
            info.currentQuantity = packet.getString(34);
            info.costAmount = packet.getString(35);
            info.costPrice = packet.getString(40);
            info.tradeUnit = packet.getString(33);
            info.strikePrice = packet.getString(52);
            info.profitLoss = packet.getString(37);
            info.profitRatio = packet.getString(38);
            info.marketValue = packet.getString(39);
            info.totalCost = packet.getString(36);
            info.direction = packet.getInt(directionIndex);
            info.buyOpenPrice = packet.getString(41);
            info.sellOpenPrice = packet.getString(48);
            // Column and detail keys are stored trimmed in fieldValues. A key found in both lists
            // is written twice with the same value.
            for (int key : detailKeys) {
                info.fieldValues.put(key, packet.getString(key).trim());
            }
            for (int key : columnKeys) {
                info.fieldValues.put(key, packet.getString(key).trim());
            }
            holdings.add(info);

            StockInfo stockInfo = new StockInfo();
            stockInfo.code = info.contractCode;
            // Market 1 maps to quote market byte 18, and every other market to 19. openSubMain
            // uses the same mapping.
            stockInfo.market = (byte) ((info.market == 1 ? 18 : 19) & 0xFF);
            stockInfos.add(stockInfo);
        }

        // These quote field numbers are requested for every contract. The reply is matched to
        // holdings by list position, which is why stockInfos is built in the same order.
        List<Integer> keys = new ArrayList<>();
        keys.add(19);
        keys.add(5);
        keys.add(72);
        keys.add(73);
        keys.add(163);
        keys.add(189);
        // Quote replies go to messageHandler, not to the trade handler used for onHandleMessage.
        app.mHqNet.setHandler(messageHandler);
        QuoteRequests.requestCmd36(app.mHqNet, stockInfos, keys);
    }

    /**
     * Passes the selected contract to SubMainActivity through a JSON copy stored in preferences
     * under "hyinfo", and the page to open through "sub_index": 4 from the order button and 2 from
     * the quote button. The name goes into orderNo and the market byte into orderDirection.
     */
    private void openSubMain(Intent intent, PositionInfo item, int index) {
        OrderStatusInfo info = new OrderStatusInfo();
        info.orderNo = item.contractName;
        info.orderDirection = (byte) ((item.market == 1 ? 18 : 19) & 0xFF);
        info.stockCode = item.contractCode;
        info.preSettlePrice = item.preSettlePrice;
        info.direction = item.direction;
        info.coveredFlag = item.coveredFlag;
        PrefsUtils.getInstance(context).putString("hyinfo", new Gson().toJson(info));
        intent.setClass(OptionsOpenActivity.this, SubMainActivity.class);
        intent.putExtra("sub_index", index);
        OptionsOpenActivity.this.startActivity(intent);
    }

    private class RowButtonListener implements View.OnClickListener {

        private final int position;

        public RowButtonListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // The position was captured when the row was bound. The item is looked up again from
            // the adapter at click time.
            PositionInfo item = adapter.getItem(position);
            int id = v.getId();
            if (id == AppResources.ViewIdResources.tv_order) {
                openSubMain(intent, item, 4);
            } else if (id == AppResources.ViewIdResources.tv_hq) {
                openSubMain(intent, item, 2);
            } else if (id == AppResources.ViewIdResources.tv_detail) {
                // Values are collected in detailKeys order so that they match detailLabels index
                // by index on the detail page.
                detailValues.clear();
                for (int key : detailKeys) {
                    String value = item.fieldValues.get(key);
                    detailValues.add(value);
                }
                intent.putStringArrayListExtra("options_detail_label", detailLabels);
                intent.putStringArrayListExtra("options_detail_value", detailValues);
                intent.setClass(OptionsOpenActivity.this, OptionsDetailActivity.class);
                OptionsOpenActivity.this.startActivity(intent);
            } else if (id == AppResources.ViewIdResources.tv_qp) {
                showOrderDialog(position);
            }
        }

    }

    private void showOrderDialog(int position) {
        Bundle args = new Bundle();
        args.putString("order_name", "委托确认");
        ArrayList<String> orderContents = new ArrayList<>();
        args.putStringArrayList("order_content", orderContents);
        // Reads the holding from holdings by the row position, which matches the adapter's row as
        // long as the adapter was last filled from this list.
        selectedHolding = holdings.get(position);
        orderContents.add("合约名称:" + selectedHolding.contractName);
        orderContents.add("合约代码:" + selectedHolding.contractCode);
        // A direction-0 holding closes by selling and so starts from the bid price, while others
        // start from the ask. An empty price falls back to the last price, then to the reference
        // price.
        orderPrice = selectedHolding.direction == 0 ? selectedHolding.bidPrice : selectedHolding.askPrice;
        if (TextUtils.isEmpty(orderPrice)) {
            orderPrice = selectedHolding.lastPrice;
        }
        if (TextUtils.isEmpty(orderPrice)) {
            orderPrice = selectedHolding.referencePrice;
        }
        orderContents.add("委托价格:" + orderPrice);
        orderContents.add("委托数量:" + selectedHolding.holdQuantity);
        orderContents.add("交易类型:" + (selectedHolding.direction == 0 ? "卖出平仓" : "买入平仓"));
        OrderConfirmDialog orderConfirmDialog = OrderConfirmDialog.newInstance(args);
        orderConfirmDialog.setListener(orderConfirmListener);
        orderConfirmDialog.show(getSupportFragmentManager(), "orderConfirmDialog");
    }

    private final OrderConfirmDialog.ConfirmListener orderConfirmListener = new OrderConfirmDialog.ConfirmListener() {
        @Override
        public void onConfirm() {
            submitOrder();
        }
    };

    /**
     * Sends a closing order (openCloseFlag 2, orderType 1) for the whole held quantity at the
     * price the dialog showed. The result comes back through onHandleMessage as arg1 213.
     */
    private void submitOrder() {
        showLoading("委托中，请稍后...");
        app.mTradeqqNet.setHandler(handler);
        OrderInfo code = new OrderInfo();
        code.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        code.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
        code.shareholderAccount = selectedHolding.stockAccount;
        code.contractCode = selectedHolding.contractCode; //合约代码
        code.marketCode = selectedHolding.market;
        code.openCloseFlag = 2;
        code.buySellType = selectedHolding.direction == 0 ? 2 : 1; //委托方向 卖出:2 买入:1
        code.entrustPrice = orderPrice; //委托价格
        code.orderType = 1;
        // Quantities with a decimal point are truncated through float, so "3.00" becomes 3. Other
        // text goes through Integer.parseInt.
        if (selectedHolding.holdQuantity.contains(".")) {
            code.entrustQuantity = (int) (Float.parseFloat(selectedHolding.holdQuantity));
        } else {
            code.entrustQuantity = Integer.parseInt(selectedHolding.holdQuantity); //委托数量
        }
        app.mTradeqqNet.sendOrder(code);
    }

    @Override
    public void onEvent(IndexedValue value) {
        super.onEvent(value);
        // After an event with index 3 carrying "DisconnectQQSucceed", the account chain is
        // requested again, but only while trade-logged-in and while a request is marked in
        // progress.
        if (value.getIndex() == 3) {
            if (value.getValue() instanceof String
                    && TextUtils.equals("DisconnectQQSucceed", (String) value.getValue())
                    && app.isTradeLogin && this.isRequesting) {
                requestAccountInfo();
            }
        }
    }

    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DebugLog.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
            switch (msg.what) {
                // For what codes -100, 102 and 106 on request 36, the holdings are shown as
                // parsed, without any quote prices.
                case -100:
                case 102:
                case 106:
                    if (msg.arg1 == 36) {
                        adapter.replaceAll(holdings);
                    }
                    break;
                case 100:
                    if (msg.arg1 == 36) {
                        // The quote list is assumed to follow the order of holdings. Entries
                        // beyond holdings.size() are skipped and do not advance i.
                        List<StockInfo> list = (List<StockInfo>) msg.obj;
                        int i = 0;
                        for (StockInfo stockInfo : list) {
                            if (i < holdings.size()) {
                                PositionInfo info = holdings.get(i);
                                info.lastPrice = DecimalUtils.formatFloatScaled((float) stockInfo.nowPrice, (int) stockInfo.decimals, (int) stockInfo.decimals);
                                info.bidPrice = DecimalUtils.formatFloatScaled((float) stockInfo.bidPrice, (int) stockInfo.decimals, (int) stockInfo.decimals);
                                info.askPrice = DecimalUtils.formatFloatScaled((float) stockInfo.askPrice, (int) stockInfo.decimals, (int) stockInfo.decimals);
                                info.referencePrice = DecimalUtils.formatFloatScaled((float) stockInfo.referencePrice, (int) stockInfo.decimals, (int) stockInfo.decimals);
                                info.expireDate = String.valueOf(stockInfo.expireDate);
                                info.remainingDays = DateUtils.daysBetween(String.valueOf(stockInfo.expireDate), DateUtils.getToday());
                                // Empty current-price cells take the quote's last price, and the
                                // other gaps are filled the same way below. A value the record
                                // already supplied is never overwritten.
                                if (TextUtils.isEmpty(info.fieldValues.get(currentPriceKey))) {
                                    info.fieldValues.put(currentPriceKey, info.lastPrice);
                                }
                                try {
                                    // Average price is total cost divided by quantity times
                                    // contract unit, scaled to the quote's decimals. For example,
                                    // 6000 / (3 × 10000) at 4 decimals gives "0.2000". Any failure
                                    // stores "0.00".
                                    if (TextUtils.isEmpty(info.fieldValues.get(avgPriceKey))) {
                                        float futureValue1 = Float.parseFloat(info.totalCost);
                                        float futureValue2 = Float.parseFloat(info.positionQuantity);
                                        BigDecimal bd = new BigDecimal(futureValue1 / (futureValue2 * stockInfo.contractUnit.shortValue()));
                                        bd = bd.setScale(stockInfo.decimals, BigDecimal.ROUND_HALF_UP);
                                        String value = bd.toString();
                                        info.fieldValues.put(avgPriceKey, value);
                                    }
                                } catch (Exception e) {
                                    info.fieldValues.put(avgPriceKey, "0.00");
                                }
                                // Profit is cost minus current value. Cost is totalCost, or
                                // costPrice × quantity × unit when totalCost is empty. For
                                // example, cost 6000, unit 10000, quantity 3 and last price 0.25
                                // give 6000 − 7500 = -1500.0.
                                if (TextUtils.isEmpty(info.fieldValues.get(profitKey))) {
                                    try {
                                        float quantity = Float.parseFloat(info.positionQuantity);
                                        float wjj = Float.parseFloat(info.lastPrice);
                                        float ccj = Float.parseFloat(info.costPrice);
                                        float tempValue = TextUtils.isEmpty(info.totalCost) ? ccj * quantity * stockInfo.contractUnit.shortValue() : Float.parseFloat(info.totalCost);
                                        float value = tempValue - stockInfo.contractUnit.shortValue() * quantity * wjj;
                                        info.fieldValues.put(profitKey, String.valueOf(value));
                                    } catch (Exception ignore) {
                                        info.fieldValues.put(profitKey, "0.00");
                                    }
                                }
                                // Under market 208 a zero or empty profit is replaced by the
                                // open-price difference used in updateTotalProfit, rounded half-up
                                // to two decimals.
                                if (Double.parseDouble(TextUtils.isEmpty(info.fieldValues.get(profitKey)) ? "0.00" : info.fieldValues.get(profitKey)) == 0.0 && marketCode == 208) {
                                    if (TextUtils.isEmpty(info.buyOpenPrice)) {
                                        info.buyOpenPrice = "0.0";
                                    }
                                    if (TextUtils.isEmpty(info.sellOpenPrice)) {
                                        info.sellOpenPrice = "0.0";
                                    }
                                    double floatingPL = (info.direction == 0) ?
                                            ((Double.parseDouble(info.buyOpenPrice) - Double.parseDouble(info.sellOpenPrice)) * Double.parseDouble(info.holdQuantity) * list.get(i).contractUnit.shortValue()) :
                                            ((Double.parseDouble(info.sellOpenPrice) - Double.parseDouble(info.buyOpenPrice)) * Double.parseDouble(info.holdQuantity) * list.get(i).contractUnit.shortValue());
                                    info.fieldValues.put(profitKey, "" + new BigDecimal(floatingPL).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
                                }
                                i++;
                            }
                            // These calls sit inside the loop, so the list is refreshed, and for
                            // market 208 the total recomputed, after each quote entry is applied.
                            adapter.replaceAll(holdings);
                            if (marketCode == 208) {
                                updateTotalProfit(list);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
