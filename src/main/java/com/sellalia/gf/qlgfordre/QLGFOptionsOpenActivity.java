/*
 * Shows the option holdings screen: a six-cell fund summary, a list of held contracts filled in
 * from live quotes, and actions to close positions one at a time or as a batch. On resume,
 * registerTradeListener asks the trade connection for account data. A reply tagged 217 goes to
 * handlePositionData, which draws the summary and asks for holdings; the 218 reply becomes
 * PositionInfo rows in handleHoldingData, which then requests quotes for those contracts.
 * messageHandler merges the quote reply into the rows by index, fills empty price and profit
 * columns, and for broker code 208 recomputes the summary. Close orders go out through
 * submitEntrust or submitAllEntrusts; pendingCount counts the sends, each 213 reply counts one
 * down, and at zero the holdings are fetched again.
 */
package com.sellalia.gf.qlgfordre;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.AppResources;
import com.sellalia.activity.BaseActivity;
import com.sellalia.activity.OptionsDetailActivity;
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
import com.sellalia.gf.qlgfsub.QLGFSubMainActivity;
import com.sellalia.qqtrade.activity.TradeQqActivity;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.PrefsUtils;
import com.sellalia.utils.QuoteFormatUtils;
import com.sellalia.utils.StringUtils;
import com.sellalia.view.OrderConfirmDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 期权持仓
 */
public class QLGFOptionsOpenActivity extends BaseActivity {

    private static final String TAG = QLGFOptionsOpenActivity.class.getSimpleName();

    /**
     * List adapter over positions; replaceAll and notifyDataSetChanged redraw it through the
     * convert method defined in initData.
     */
    private MultiItemAdapter<PositionInfo> adapter;
    private int avgPriceKey;// 均价key
    private int currentPriceKey;// 现价key
    private int profitKey;// 盈亏key
    private LinearLayout titleGroup;
    private ListView listView;
    /**
     * Data keys for the list columns in config order. convert reads indexes 0 to 5, so the list
     * section must define at least six columns.
     */
    private final List<Integer> columnKeys = new ArrayList<>();
    private final List<TextView> moneyValues = new ArrayList<>();// 值项
    /**
     * Labels of the fund summary fields, parallel by index to fieldKeys and summaryValues; there
     * may be more of them than the six label views.
     */
    private final List<String> fieldLabels = new ArrayList<>();
    private final List<TextView> moneyLabels = new ArrayList<>();// 标题项
    /**
     * Current holdings, rebuilt on each 218 reply. Quote replies and the adapter both address rows
     * by this same index order.
     */
    private final List<PositionInfo> positions = new ArrayList<>();
    /**
     * Reply field keys for the fund summary, in config order.
     */
    private final List<Integer> fieldKeys = new ArrayList<>();
    /**
     * Summary values parallel to fieldKeys, rebuilt on each fund reply; updateSummary overwrites
     * index 1 with the summed profit.
     */
    private final List<String> summaryValues = new ArrayList<>();

    /**
     * detailKeys and detailLabels are parallel lists from the detail section; detailValues is
     * refilled in the same order before the detail page opens.
     */
    private final ArrayList<Integer> detailKeys = new ArrayList<>();
    private final ArrayList<String> detailLabels = new ArrayList<>();
    private final ArrayList<String> detailValues = new ArrayList<>();
    /**
     * Items ticked in batch mode. Matching against them goes by contract code, covered flag and
     * direction, not by object identity, because positions holds new objects after every holdings
     * reply.
     */
    private final List<PositionInfo> selectedList = new ArrayList<>();
    private int dividerColor;
    private int brokerCode;
    /**
     * Reply column that holds the position direction, read from the list section's ccfx entry.
     */
    private int ccfxIndex;
    private TextView rightButton;
    /**
     * Row whose action strip is expanded, or -1 when none is.
     */
    private int selectedPosition = -1;
    /**
     * When true, a close order is split into several sends of at most divideNumber contracts each.
     */
    private boolean isDivide;
    private int divideNumber;
    /**
     * Holding count and occupied margin of the row last clicked; showEntrustConfirm uses them for
     * the margin-release estimate.
     */
    private String holdingCount;
    private String margin;
    /**
     * Price and row chosen in showEntrustConfirm and reused by submitAllEntrusts when the dialog
     * is confirmed, so they must be set before that runs.
     */
    private String entrustPrice = null;
    private PositionInfo selectedItem = null;
    /**
     * Number of sent orders still waiting for a 213 reply; reaching zero triggers a holdings
     * refresh.
     */
    private int pendingCount = 0;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(AppResources.LayoutResources.qlgf_activity_options_open);
    }

    @Override
    protected void initViews() {
        findViewById(AppResources.ViewIdResources.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ((TextView) findViewById(AppResources.ViewIdResources.tv_title)).setText("持仓");
        rightButton = (TextView) findViewById(AppResources.ViewIdResources.tv_right);
        rightButton.setText("批量平仓");
        rightButton.setVisibility(View.VISIBLE);
        // The six value views and the six label views are paired by index: the summary code writes
        // value i under label i.
        moneyValues.add((TextView) findViewById(AppResources.ViewIdResources.tv_zzc));
        moneyValues.add((TextView) findViewById(AppResources.ViewIdResources.tv_fdyk));
        moneyValues.add((TextView) findViewById(AppResources.ViewIdResources.tv_zsz));
        moneyValues.add((TextView) findViewById(AppResources.ViewIdResources.tv_yzybzj));
        moneyValues.add((TextView) findViewById(AppResources.ViewIdResources.tv_kyzj));
        moneyValues.add((TextView) findViewById(AppResources.ViewIdResources.tv_fxd));

        moneyLabels.add((TextView) findViewById(AppResources.ViewIdResources.tv_money_label1));
        moneyLabels.add((TextView) findViewById(AppResources.ViewIdResources.tv_money_label2));
        moneyLabels.add((TextView) findViewById(AppResources.ViewIdResources.tv_money_label3));
        moneyLabels.add((TextView) findViewById(AppResources.ViewIdResources.tv_money_label4));
        moneyLabels.add((TextView) findViewById(AppResources.ViewIdResources.tv_money_label5));
        moneyLabels.add((TextView) findViewById(AppResources.ViewIdResources.tv_money_label6));

        titleGroup = (LinearLayout) findViewById(AppResources.ViewIdResources.ll_title_group);
        listView = (ListView) findViewById(AppResources.ViewIdResources.listview);

        // The header cells built in loadColumnHeaders use this as their background.
        dividerColor = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_divider);
    }

    @Override
    protected void initData() {
        // The three config loads must run before the adapter is built, since convert reads
        // columnKeys; loadDetailFields also writes into the label views collected in initViews.
        loadDetailFields();
        loadColumnHeaders();
        loadOptionDetailFields();
        // Broker code from the login section; the value 208 switches on the alternate summary and
        // profit paths further down.
        brokerCode = app.getMIniFile().getInt("login","qsdm",0);
        this.isDivide = app.spUtils.getBoolean("dp_is_divide",false);
        String string = app.spUtils.getString("dp_divide_number");
        // An empty preference falls back to 10 and anything of 10 or more is capped at 10, so the
        // split size set here is at most 10.
        this.divideNumber = Integer.parseInt(TextUtils.isEmpty(string)?"10":string);
        if (this.divideNumber >= 10) {
            this.divideNumber = 10;
        }

        adapter = new MultiItemAdapter<PositionInfo>(this, AppResources.LayoutResources.qlgf_item_listview_optionsopen) {
            @Override
            protected void convert(final AdapterViewHolder holder, PositionInfo data) {
                TextView tvTop1 = (TextView) holder.findView(AppResources.ViewIdResources.tv_ccfx);
                tvTop1.setVisibility(View.VISIBLE);

                // Tag text, colour and background follow one rule: covered positions (flag 1) come
                // first, otherwise direction 0 is shown as the right side and any other direction
                // as the obligation side.
                tvTop1.setText(data.coveredFlag == 1 ? "备兑" : (data.direction == 0 ? "权利" : "义务"));
                tvTop1.setTextColor(ContextCompat.getColor(context, data.coveredFlag == 1 ? AppResources.ColorResources.ql_yellow : (data.direction == 0 ? AppResources.ColorResources.ql_price_up : AppResources.ColorResources.ql_price_down)));
                tvTop1.setBackgroundResource(data.coveredFlag == 1 ? AppResources.DrawableBackgroundResources.bg_rectangle_yellow : (data.direction == 0 ? AppResources.DrawableBackgroundResources.bg_rectangle_red : AppResources.DrawableBackgroundResources.bg_rectangle_green));
                List<TextView> tvs = new ArrayList<>();
                tvs.add((TextView) holder.findView(AppResources.ViewIdResources.tv_filed1));
                tvs.add((TextView) holder.findView(AppResources.ViewIdResources.tv_filed2));
                tvs.add((TextView) holder.findView(AppResources.ViewIdResources.tv_filed3));
                tvs.add((TextView) holder.findView(AppResources.ViewIdResources.tv_filed4));
                tvs.add((TextView) holder.findView(AppResources.ViewIdResources.tv_filed5));
                tvs.add((TextView) holder.findView(AppResources.ViewIdResources.tv_filed6));
                // Views 1 to 6 show the values for columnKeys 0 to 5. Only the sixth is coloured:
                // down-colour when its text contains a minus sign, up-colour otherwise.
                int i = 0;
                for (TextView tv : tvs) {
                    String value = data.fieldValues.get(columnKeys.get(i));
                    tv.setText(TextUtils.isEmpty(value) ? "" : value);
                    if (i == 5 && !TextUtils.isEmpty(value)) {
                        tv.setTextColor(ContextCompat.getColor(context, value.contains("-") ? AppResources.ColorResources.ql_price_down : AppResources.ColorResources.ql_price_up));
                    }
                    i++;
                }

                holder.setText2(AppResources.ViewIdResources.tv_dqDate, TextUtils.isEmpty(data.expireDate) ? "" : data.expireDate);
                holder.setText2(AppResources.ViewIdResources.tv_dqDays, "剩余" + data.remainingDays + "天");

                // Only the expanded row gets the yellow background and the visible action strip.
                holder.findView(AppResources.ViewIdResources.ll_group).setBackgroundColor(selectedPosition == holder.getPosition() ? ContextCompat.getColor(context, AppResources.ColorResources.ql_yellow) : 0);

                ImageView ivSelect = (ImageView) holder.findView(AppResources.ViewIdResources.iv_select);
                // The tick icon shows only in batch-selection mode, that is when showMore is
                // false.
                ivSelect.setVisibility(showMore ? View.GONE : View.VISIBLE);
                ivSelect.setImageResource(isSelected(data) ? AppResources.DrawableIconResources.ql_btn_select : AppResources.DrawableIconResources.ql_btn_noselect);

                holder.findView(AppResources.ViewIdResources.ll_show).setVisibility(selectedPosition == holder.getPosition() ? View.VISIBLE : View.GONE);

                // Each clickable view gets a listener bound to this row's position;
                // ItemButtonClickListener tells them apart by view id.
                holder.findView(AppResources.ViewIdResources.iv_select).setOnClickListener(new ItemButtonClickListener(holder.getPosition()));
                holder.findView(AppResources.ViewIdResources.ll_group).setOnClickListener(new ItemButtonClickListener(holder.getPosition()));
                holder.findView(AppResources.ViewIdResources.tv_order).setOnClickListener(new ItemButtonClickListener(holder.getPosition()));
                holder.findView(AppResources.ViewIdResources.tv_hq).setOnClickListener(new ItemButtonClickListener(holder.getPosition()));
                holder.findView(AppResources.ViewIdResources.tv_detail).setOnClickListener(new ItemButtonClickListener(holder.getPosition()));
                holder.findView(AppResources.ViewIdResources.tv_qp).setOnClickListener(new ItemButtonClickListener(holder.getPosition()));
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * Returns the selected flag of the first ticked item with the same contract code, covered flag
     * and direction, or false when none matches.
     */
    private boolean isSelected(PositionInfo data) {
        boolean bSel = false;
        for (PositionInfo item : this.selectedList) {
            if (data.contractCode.equals(item.contractCode) && data.coveredFlag == item.coveredFlag && data.direction == item.direction) {
                bSel = item.selected;
                break;
            }
        }
        return bSel;
    }


    /**
     * Reads the fund summary section: cn gives the count, and each cN entry holds the label in
     * comma field 1 and the key as colon part 1 of comma field 3. Labels beyond the six label
     * views are kept in fieldLabels but not set on any view here.
     */
    private void loadDetailFields() {
        this.iniFile = this.app.getTradeCfg();
        int num;
        int i;
        String string;
        String value;
        int key;
        num = this.iniFile.getInt("opt_期权持仓资金", "cn", 0);
        for (i = 0; i < num; i++) {
            string = this.iniFile.getValue("opt_期权持仓资金", "c" + (i + 1), "");
            value = QuoteFormatUtils.extractField(string, 1, ',');
            this.fieldLabels.add(value);
            TextView tv;
            if (i < this.moneyLabels.size()) {
                tv = this.moneyLabels.get(i);
                tv.setText(value);
            }
            key = QuoteFormatUtils.parseFieldInt(QuoteFormatUtils.extractField(string, 3, ','), 1, ':');
            DebugLog.logInfo(TAG, "filedKey:" + key);
            this.fieldKeys.add(key);
        }
    }

    /**
     * Reads the list section into columnKeys and builds the header cells. Columns 1 and 3 get no
     * cell of their own; each is joined with a slash to the next column. So six columns give four
     * cells: column 0 at a third of the screen width, and 1/2, 3/4 and 5 at two ninths each, 1/3 +
     * 3 × 2/9 filling the width.
     */
    private void loadColumnHeaders() {
        iniFile = app.getTradeCfg();
        int nCol = iniFile.getInt("opt_期权持仓列表", "cn", 0);
        ccfxIndex = iniFile.getInt("opt_期权持仓列表", "ccfx", 0);

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < nCol; i++) {
            String s = iniFile.getValue("opt_期权持仓列表", "c" + (i + 1), "");
            String value = QuoteFormatUtils.extractField(s, 1, ',');
            int key = QuoteFormatUtils.parseFieldInt(QuoteFormatUtils.extractField(s, 3, ','), 1, ':');
            DebugLog.logInfo(TAG, "filedKey:" + key + " label:" + value);
            // Labels containing the average-price, current-price or profit words mark the keys the
            // quote handler fills when the reply leaves them empty; a later match replaces an
            // earlier one.
            if (value.contains("均价")) {
                avgPriceKey = key;
            }
            if (value.contains("现价")) {
                currentPriceKey = key;
            }
            if (value.contains("盈亏")) {
                profitKey = key;
            }

            if (i == 1 || i == 3) {
                sb.append(value);
                sb.append("/");
            } else {
                sb.append(value);
                TextView tv = new TextView(context);
                if (i == 0) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((screenWidth / 3), ViewGroup.LayoutParams.MATCH_PARENT);
                    tv.setLayoutParams(params);
                } else {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((screenWidth * 2 / 9), ViewGroup.LayoutParams.MATCH_PARENT);
                    tv.setLayoutParams(params);
                }
                tv.setGravity(Gravity.CENTER);
                tv.setText(sb.toString());
                tv.setTextColor(ContextCompat.getColor(context, AppResources.ColorResources.text_gray));
                tv.setTextSize(14);
                tv.setBackgroundColor(dividerColor);
                titleGroup.addView(tv);
                // Clearing the builder after each cell keeps a joined label from leaking into the
                // next cell.
                sb.delete(0, sb.length());
            }
            columnKeys.add(key);
        }
    }

    /**
     * Reads the detail section into the parallel detailKeys and detailLabels lists, using the same
     * field layout as the other two sections.
     */
    private void loadOptionDetailFields() {
        iniFile = app.getTradeCfg();
        int nCol = iniFile.getInt("opt_期权详情", "cn", 0);
        for (int i = 0; i < nCol; i++) {
            String s = iniFile.getValue("opt_期权详情", "c" + (i + 1), "");
            String label = QuoteFormatUtils.extractField(s, 1, ',');
            int key = QuoteFormatUtils.parseFieldInt(QuoteFormatUtils.extractField(s, 3, ','), 1, ':');
            DebugLog.logInfo(TAG, "filedKey:" + key);
            detailKeys.add(key);
            detailLabels.add(label);
        }
    }

    @Override
    protected void initListeners() {
        // The right button toggles between normal mode (showMore true) and batch-selection mode.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (positions.size() <= 0) {
                    DebugLog.logDebug(TAG, "onClick: 持仓里面没有数据");
                    return;
                }
                // expireDate is set only once quotes have been merged in messageHandler, so the
                // button does nothing until the first quote reply arrives.
                if (TextUtils.isEmpty(positions.get(0).expireDate)) {
                    return;
                }
                // Entering selection mode collapses any expanded row and relabels the button as
                // the confirm action.
                if (showMore) {
                    showMore = false;
                    Iterator<PositionInfo> it = positions.iterator();
                    while (it.hasNext()) {
                        it.next().selectable = true;
                    }

                    selectedPosition = -1;
                    rightButton.setText("确定平仓");
                } else {
                    if (selectedList.size() <= 0) {
                        showErrorDialog("请选择要平仓的合约!");

                    } else {
                        // Confirming leaves selection mode, clears every tick and sends one close
                        // per ticked item. pendingCount is reset first because each submitEntrust
                        // adds its own sends to it.
                        showMore = true;
                        for (PositionInfo item : positions) {
                            item.selectable = false;
                            item.selected = false;
                        }

                        rightButton.setText("批量平仓");
                        showLoading("委托中，请稍后...");
                        pendingCount = 0;
                        for (PositionInfo item : selectedList) {
                            submitEntrust(item);
                        }
                        // The list is emptied after all sends so the same items are not sent again
                        // with the next batch.
                        selectedList.clear();
                    }
                }
                // Redrawn in every branch so the tick icons and row states match the current mode.
                adapter.replaceAll(positions);
            }
        });
    }

    @Override
    protected void initExtra() {

    }

    @Override
    protected void onHandleMessage(Message msg) {
        DebugLog.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                // Replies are routed by arg1: 218 carries holdings, 217 fund data, and 213 a
                // result string for one sent order.
                if (msg.arg1 == 218 && msg.obj instanceof RecordTable) {
                    handleHoldingData((RecordTable) msg.obj);
                } else if (msg.arg1 == 217 && msg.obj instanceof RecordTable) {
                    handlePositionData((RecordTable) msg.obj);
                } else if (msg.arg1 == 213 && msg.obj instanceof String) {
                    // Each result counts one down, and its string content is not inspected. When
                    // the last send of a batch or split is answered, holdings are requested again
                    // and a success toast is shown.
                    pendingCount--;
                    if (pendingCount == 0) {
                        requestHoldings();
                        showToast("委托成功");
                    }
                }
                break;
            default:
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, reattaching the handler that onPause detaches and starting the
        // fund, holdings and quotes chain again.
        registerTradeListener();
    }

    /**
     * Does nothing when the trade connection is absent; otherwise points its replies at this
     * screen's handler and asks for account data with the stored fund account and password.
     */
    private void registerTradeListener() {
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(this.handler);
            TradeRequestBase tradeRequestBase = new TradeRequestBase();
            tradeRequestBase.fundAccount = this.app.qqAccountInfo.basicInfo.fundAccount;
            tradeRequestBase.tradePassword = this.app.qqAccountInfo.basicInfo.tradePassword;
            app.mTradeqqNet.requestAccount(tradeRequestBase);
        }
    }

    /**
     * Points the trade connection at this screen's handler and asks for positions; the holdings
     * reply is routed by arg1 218 in onHandleMessage.
     */
    private void requestHoldings() {
        DebugLog.logInfo(TAG, "[146,218] 个股持仓查询");
        app.mTradeqqNet.setHandler(this.handler);
        StatusRequest statusRequest = new StatusRequest();
        statusRequest.fundAccount = this.app.qqAccountInfo.basicInfo.fundAccount;
        statusRequest.tradePassword = this.app.qqAccountInfo.basicInfo.tradePassword;
        app.mTradeqqNet.requestPositions(statusRequest);
    }

    /**
     * Fills summaryValues on the broker-208 path when field 21 is zero. Key 53 is computed rather
     * than read: field 46 over field 23 as a percentage with one decimal, so 250 over 1000 gives
     * 25.0%. It stays 0.0% when field 23 is zero or equals field 46, and empty fields 46 and 23
     * count as 0.0. Other keys are copied raw. No view is updated here; updateSummary draws the
     * values once quotes arrive.
     */
    private void fillFieldValues(List<String> list, List<Integer> keys, RecordTable responsePacket) {
        String balance = responsePacket.getString(46);
        String selectValue = responsePacket.getString(23);
        if (TextUtils.isEmpty(balance)) {
            balance = "0.0";
        }
        if (TextUtils.isEmpty(selectValue)) {
            selectValue = "0.0";
        }
        for (Integer intValue : keys) {
            if (intValue == 53) {
                double v = 0;
                if ((Double.parseDouble(selectValue) != 0) && (Double.parseDouble(balance) != Double.parseDouble(selectValue))) {
                    v = new BigDecimal(((Double.parseDouble(balance) / Double.parseDouble(selectValue)) * 100)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                }
                list.add(v + "%");
            } else {
                list.add(responsePacket.getString(intValue));
            }
        }
    }

    /**
     * Fills an empty price or quantity with zero and returns the position's profit. For direction
     * 0 it is (marketPrice - realtimePrice) * quantity * contract unit; the other direction
     * reverses the sign. For example, 0.25 and 0.20 with 3 contracts and a unit of 10000 gives
     * 0.05*3*10000 = 1500.
     */
    private double positionProfit(PositionInfo item, StockInfo stockInfo) {
        if (TextUtils.isEmpty(item.marketPrice)) {
            item.marketPrice = "0.0";
        }
        if (TextUtils.isEmpty(item.realtimePrice)) {
            item.realtimePrice = "0.0";
        }
        if (TextUtils.isEmpty(item.quantity)) {
            item.quantity = "0";
        }
        if (item.direction == 0) {
            return ((Double.parseDouble(item.marketPrice) - Double.parseDouble(item.realtimePrice)) * (int) Float.parseFloat(item.quantity)) * (stockInfo.contractUnit.shortValue());
        }
        return ((Double.parseDouble(item.realtimePrice) - Double.parseDouble(item.marketPrice)) * (int) Float.parseFloat(item.quantity)) * (stockInfo.contractUnit.shortValue());
    }

    /**
     * Broker-208 path: sums positionProfit over all positions, pairing each with the quote at the
     * same index, then redraws all six summary cells. It does nothing if the quote list is empty
     * or its size differs from positions. For example, rows earning 1500 and -300 give 1200.0.
     */
    private void updateSummary(List<StockInfo> stockInfos) {
        if (stockInfos != null) {
            double dose = 0.00;
            if (stockInfos.size() < 1 || positions.size() != stockInfos.size()) return;
            int i = 0;
            for (PositionInfo item : this.positions) {
                dose += positionProfit(item, stockInfos.get(i));
                i++;
            }
            // The total always goes to summary index 1, whatever field the config places there.
            summaryValues.set(1, "" + new BigDecimal(dose).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
            int i1 = 0;
            // Needs summaryValues and fieldLabels to hold at least six entries, one per label
            // view. A value under a label containing the floating-profit words is blue when empty
            // or negative and red otherwise.
            Iterator<TextView> it = this.moneyLabels.iterator();
            while (it.hasNext()) {
                TextView tvLabel = it.next();
                if (this.fieldLabels.get(i1).contains("浮动盈亏")) {
                    int color;
                    if (TextUtils.isEmpty(this.summaryValues.get(i1)) || this.summaryValues.get(i1).contains("-")) {
                        color = ContextCompat.getColor(context, AppResources.ColorResources.text_blue);
                    } else {
                        color = ContextCompat.getColor(context, AppResources.ColorResources.text_red);
                    }
                    this.moneyValues.get(i1).setTextColor(color);
                }
                tvLabel.setText(this.fieldLabels.get(i1));
                this.moneyValues.get(i1).setText(this.summaryValues.get(i1));
                i1++;
            }
        }
    }

    // 处理资金信息
    private void handlePositionData(RecordTable packet) {

        // Holdings are requested at the start of every fund reply, so a list refresh follows each
        // summary refresh.
        requestHoldings();
        summaryValues.clear();
        // Field 21 picks the path. Broker 208 with a zero or empty value uses fillFieldValues and
        // leaves drawing to updateSummary; every other case is read and drawn here.
        String str = packet.getString(21);
        if (str == null || str.equals("")){
            str = "0.0";
        }
        double parseDouble = Double.parseDouble(str);
        if (parseDouble != 0 || this.brokerCode != 208) {
            int position1 = 0;//风险度
            int position2 = 0;//实时风险度
            int pos = 0;
            Iterator<Integer> it = this.fieldKeys.iterator();
            while (it.hasNext()) {
                Integer key = it.next();
                String str2 = packet.getString(key);
                DebugLog.logInfo(TAG, "key:" + key + "  " + str2);
                String label = this.fieldLabels.get(pos);
                String value = str2;
                // Indexes of the plain and the real-time risk labels are remembered for the last
                // summary cell.
                if (label.contains("风险度")) {//到底是风险度还是实时风险度
                    if (label.contains("实时风险度")) {
                        position2 = pos;
                    } else {
                        position1 = pos;
                    }
                }
                // A risk value without a percent sign is read as a ratio and scaled, so 0.5
                // becomes 50.0%; a parse failure is logged and the raw text kept.
                if (label.contains("风险度") && !value.contains("%")) {
                    try {
                        value = (Float.parseFloat(value) * 100) + "%";
                    } catch (Exception er) {
                        DebugLog.logError(TAG, er.toString());
                    }
                }
                // Empty values are shown as 0.0.
                if (TextUtils.isEmpty(value)) {
                    value = "0.0";
                }

                this.summaryValues.add(value);
                pos++;
            }

            int i = 0;
            Iterator<TextView> it2 = this.moneyLabels.iterator();
            while (it2.hasNext()) {
                TextView next = it2.next();
                // Here the colour rule needs the label to equal the floating-profit words exactly:
                // blue for empty or negative, red otherwise.
                if (TextUtils.equals("浮动盈亏", this.fieldLabels.get(i))) {
                    int color;
                    if (TextUtils.isEmpty(this.summaryValues.get(i)) || this.summaryValues.get(i).contains("-")) {
                        color = ContextCompat.getColor(context, AppResources.ColorResources.text_blue);
                    } else {
                        color = ContextCompat.getColor(context, AppResources.ColorResources.text_red);
                    }
                    this.moneyValues.get(i).setTextColor(color);
                }
                // With more summary fields than the six cells, cells 0 to 4 show their own fields.
                // The last cell shows whichever risk value is larger, and the real-time one on a
                // tie. For example, 40.0% against a real-time 55.0% shows the real-time label with
                // 55.0%.
                if (summaryValues.size() > this.moneyLabels.size()) {//只变动最后一项（风险度、实时风险度）
                    if (i >= this.moneyLabels.size() - 1) {
                            if (Float.parseFloat(summaryValues.get(position1).split("%")[0])
                                    <= Float.parseFloat(summaryValues.get(position2).split("%")[0])) {
                            next.setText(this.fieldLabels.get(position2));
                            this.moneyValues.get(i).setText(this.summaryValues.get(position2));
                        } else {
                            next.setText(this.fieldLabels.get(position1));
                            this.moneyValues.get(i).setText(this.summaryValues.get(position1));
                        }
                    } else {
                        next.setText(this.fieldLabels.get(i));
                        this.moneyValues.get(i).setText(this.summaryValues.get(i));
                    }
                } else {
                    next.setText(this.fieldLabels.get(i));
                    this.moneyValues.get(i).setText(this.summaryValues.get(i));
                }
                i++;
            }
        } else {
            fillFieldValues(summaryValues, fieldKeys, packet);
        }
    }

    // 处理持仓信息
    private void handleHoldingData(RecordTable packet) {
        // Rebuilds positions from scratch, together with a parallel list of quote requests, one
        // per reply row in row order.
        positions.clear();
        List<StockInfo> stockInfos = new ArrayList<>();
        PositionInfo item;
        int count = packet.getRowCount();
        for (int i = 0; i < count; i++) {
            packet.moveToRow(i);
            item = new PositionInfo();
            item.marketCode = packet.getInt(7);
            item.shareholderAccount = packet.getString(5);
            item.contractName = packet.getString(22);// 合约名称
            item.contractCode = packet.getString(20);// 合约代码
            item.dealNo = packet.getString(27);
            item.quantity = packet.getString(31);
            item.dealTime = packet.getString(32);
            item.isContract = true;
            item.totalHolding = packet.getString(34);
            item.entrustStatus = packet.getString(23);
            item.coveredFlag = packet.getInt(28);//是否是备兑单 0：否，1：是
            item.maxClosable = packet.getString(29);
            item.lockedQuantity = packet.getString(54);
            item.actualHolding = packet.getString(34);// 实际持仓张数
            item.availableQuantity = packet.getString(35);
            item.maintenanceMargin = packet.getString(40);
            item.occupiedMargin = packet.getString(33);// 占用保证金
            item.exerciseDate = packet.getString(52);
            item.holdingCost = packet.getString(37);
            item.buyPrice = packet.getString(38);
            item.buyQuantity = packet.getString(39);
            item.costAmount = packet.getString(36);
            // Direction comes from the configured column, not a fixed field. It decides the tag,
            // the price side and the order side elsewhere.
            item.direction = packet.getInt(ccfxIndex);//持仓方向
            item.marketPrice = packet.getString(41);
            item.realtimePrice = packet.getString(48);

            // Detail and list column values are both stored trimmed in fieldValues, keyed by reply
            // field, so convert and the detail page read the same map.
            for (Integer filedKey : detailKeys) {
                item.fieldValues.put(filedKey, packet.getString(filedKey).trim());
            }

            for (Integer filedKey : columnKeys) {
                item.fieldValues.put(filedKey, packet.getString(filedKey).trim());
            }

            positions.add(item);

            StockInfo stockInfo = new StockInfo();
            stockInfo.code = item.contractCode;
            // Market code 1 is asked for on quote market 18 and any other code on 19; openSubPage
            // and the order button use the same mapping.
            stockInfo.market = (byte) (item.marketCode == 1 ? 18 : 19);
            stockInfos.add(stockInfo);
        }
        List<Integer> sinaFields = new ArrayList<>();
        sinaFields.add(19);
        sinaFields.add(5);
        sinaFields.add(72);
        sinaFields.add(73);
        sinaFields.add(163);
        sinaFields.add(189);

        this.app.mHqNet.setHandler(this.messageHandler);
        // Quotes go through the quote connection to messageHandler, not to the trade handler; its
        // arg1 36 reply fills prices and dates into these positions.
        QuoteRequests.requestCmd36(this.app.mHqNet, stockInfos, sinaFields);
    }


    /**
     * Removes the first ticked item with the same contract code, covered flag and direction. The
     * break right after remove is needed, because going on with the for-each loop after a removal
     * can throw ConcurrentModificationException.
     */
    public void removeSelected(PositionInfo poInfo) {
        for (PositionInfo item : this.selectedList) {
            if (poInfo.contractCode.equals(item.contractCode) && poInfo.coveredFlag == item.coveredFlag && poInfo.direction == item.direction) {
                this.selectedList.remove(item);
                break;
            }

        }
    }

    /**
     * Stores the contract's identity as JSON under the hyinfo preference, reusing OrderStatusInfo
     * fields as noted, then opens the sub-page activity at tab SubTab. The order button writes the
     * same record before it opens the trade screen.
     */
    private void openSubPage(Intent intent, PositionInfo poInfo, int SubTab) {
        OrderStatusInfo orderStatusInfo = new OrderStatusInfo();
        orderStatusInfo.orderNo = poInfo.contractName;//用作 合约名称
        orderStatusInfo.orderDirection = (byte) (poInfo.marketCode == 1 ? 18 : 19);
        orderStatusInfo.stockCode = poInfo.contractCode;
        orderStatusInfo.statusText = poInfo.entrustStatus;//用作 委托状态
        orderStatusInfo.filledQuantity = poInfo.direction;//用作 买卖方向
        orderStatusInfo.pendingQuantity = poInfo.coveredFlag;
        PrefsUtils.getInstance(context).putString("hyinfo", new Gson().toJson(orderStatusInfo));

        intent.setClass(QLGFOptionsOpenActivity.this, QLGFSubMainActivity.class);
        intent.putExtra("sub_index", SubTab);
        startActivity(intent);
    }


    /**
     * After an event with index 3 carrying the text DisconnectQQSucceed, re-registers the trade
     * handler and refetches account data, but only while logged in and while a request is flagged
     * as in progress.
     */
    @Override
    public void onEvent(IndexedValue event) {
        super.onEvent(event);
        if (event.getIndex() == 3 && event.getValue() instanceof String
                && TextUtils.equals("DisconnectQQSucceed", (String) event.getValue())) {
            if (app.isTradeLogin && isRequesting) {
                registerTradeListener();
            }
        }
    }

    /**
     * Confirming the single-close dialog resets pendingCount and sends the close for selectedItem
     * at the price the dialog showed.
     */
    private final OrderConfirmDialog.ConfirmListener confirmListener = new OrderConfirmDialog.ConfirmListener() {
        @Override
        public void onConfirm() {
            pendingCount = 0;
            submitAllEntrusts();
        }
    };

    /**
     * Builds the confirm lines for one row and caches the row and price in selectedItem and
     * entrustPrice for submitAllEntrusts. The price is the bid for direction 0 and the ask
     * otherwise, falling back to the latest and then the market quote; these stay unset until
     * quotes have arrived.
     */
    private void showEntrustConfirm(int pos) {
        // 委托确认框
        Bundle bundle = new Bundle();
        bundle.putString("order_name", "委托确认");
        ArrayList<String> info = new ArrayList<>();
        bundle.putStringArrayList("order_content", info);
        selectedItem = positions.get(pos);
        // 合约名称
        info.add("合约名称:" + selectedItem.contractName);
        // 合约代码
        info.add("合约代码:" + selectedItem.contractCode);
        // 委托价格
        this.entrustPrice = selectedItem.direction == 0 ? selectedItem.buyPrice1 : selectedItem.sellPrice1;
        if (TextUtils.isEmpty(entrustPrice)) {
            entrustPrice = selectedItem.latestPrice;//现价
        }
        if (TextUtils.isEmpty(entrustPrice)) {
            entrustPrice = selectedItem.quoteMarketPrice;//市价
        }
        info.add("委托价格:" + this.entrustPrice);
        // 委托数量
        int number = 0;
        // A fractional quantity is truncated, so 3.0 gives 3; an integer string is parsed as it
        // is.
        if (selectedItem.quantity.contains(".")) {
            number = (int) Float.parseFloat(selectedItem.quantity);
        } else {
            number = Integer.parseInt(selectedItem.quantity);
        }
        info.add("委托数量:" + number);
        // 交易类型
        info.add("交易类型:" + ((selectedItem.direction == 0) ? "卖出平仓" : "买入平仓"));
        // The estimated release is margin per contract times the count, from the clicked row's
        // occupied margin and holding: 3000 over 5 held, times 2, gives 1200.0. A parse error
        // skips the line.
        if (selectedItem.direction == 1 && selectedItem.coveredFlag == 0) {//买入才会释放保证金
            try {
                float releaseMargin = Float.parseFloat(margin) /
                        Float.parseFloat(holdingCount) * number;
                releaseMargin = StringUtils.isNumeric(String.valueOf(releaseMargin)) ?
                        releaseMargin : 0;
                DebugLog.logInfo(TAG, "占用保证金:" + margin + " 实际持仓张数:" + holdingCount + "委托张数:" + number);
                info.add("释放保证金:" + releaseMargin + " (预估值,仅供参考)");
            } catch (Exception e) {
            }
        }
        // 备兑标识
        if (selectedItem.coveredFlag == 1) {
            info.add("备兑标识:备兑");
        }
        //重新获取委托配置并设置
        reloadDivideNumber();

        // Splits when splitting is on and the count exceeds the split size. For 23 contracts at 10
        // there are 3 sends, and the text reads 3 orders, the first 2 of 10 each and the last of
        // 3, because totalNum is printed before it is decremented.
        if (isDivide && number > divideNumber) {
            int totalNum;
            if (number % divideNumber > 0) {
                totalNum = number / divideNumber + 1;
            } else {
                totalNum = number / divideNumber;
            }

            int yu = number % divideNumber;
            if (yu == 0) {
                info.add("将分成" + totalNum + "笔委托,每笔" + divideNumber + "张");
            } else {
                info.add("将分成" + totalNum-- + "笔委托,前" + totalNum + "笔每笔" + divideNumber + "张，最后1笔" + yu + "张");
            }
        }
        // confirmListener receives the confirm; the sending itself happens in submitAllEntrusts.
        OrderConfirmDialog orderConfirmDialog = OrderConfirmDialog.newInstance(bundle);
        orderConfirmDialog.setListener(this.confirmListener);
        orderConfirmDialog.show(getSupportFragmentManager(), "orderConfirmDialog");
    }

    /**
     * Re-reads the split size before each close so a changed setting takes effect. A value that
     * does not parse falls back to 10, and unlike initData no cap of 10 is applied.
     */
    private void reloadDivideNumber() {
        String string = app.spUtils.getString("dp_divide_number");
        try {
            divideNumber = Integer.parseInt(string);
        } catch (NumberFormatException e) {
            divideNumber = 10;
        }
    }

    //单笔委托
    private void submitEntrust(PositionInfo stockInfo) {
        // Sends the close for one ticked row in batch mode and adds its send count to pendingCount
        // rather than setting it, since several rows share one count. Price and side follow the
        // same rules as showEntrustConfirm.
        this.app.mTradeqqNet.setHandler(this.handler);
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.fundAccount = this.app.qqAccountInfo.basicInfo.fundAccount;
        orderInfo.tradePassword = this.app.qqAccountInfo.basicInfo.tradePassword;
        orderInfo.shareholderAccount = stockInfo.shareholderAccount;
        orderInfo.contractCode = stockInfo.contractCode;
        orderInfo.marketCode = stockInfo.marketCode;
        orderInfo.openCloseFlag = 2;
        orderInfo.stopFlag = stockInfo.coveredFlag;//备兑标识
        // Direction 0 closes with side 2 and any other direction with side 1, matching the
        // sell-to-close and buy-to-close wording in the confirm dialog.
        orderInfo.buySellType = stockInfo.direction == 0 ? (byte) 2 : (byte) 1;
        String str = stockInfo.direction == 0 ? stockInfo.buyPrice1 : stockInfo.sellPrice1;
        if (TextUtils.isEmpty(str)) {
            str = stockInfo.latestPrice;
        }
        if (TextUtils.isEmpty(str)) {
            str = stockInfo.quoteMarketPrice;
        }
        orderInfo.entrustPrice = str;
        orderInfo.priceType = 1;
        int num = 0;
        if (stockInfo.quantity.contains(".")) {
            num = (int) Float.parseFloat(stockInfo.quantity);
        } else {
            num = Integer.parseInt(stockInfo.quantity);
        }
        //重新获取委托配置并设置
        reloadDivideNumber();
        // With splitting, one OrderInfo is reused and only its quantity changes between sends: 23
        // at 10 sends 10, 10, then 3.
        if (isDivide && num > divideNumber) {
            int totalNum;

            if (num % divideNumber > 0) {
                totalNum = num / divideNumber + 1;
            } else {
                totalNum = num / divideNumber;
            }

            this.pendingCount += totalNum;


            for (int i = 1; i <= totalNum; i++) {
                orderInfo.entrustQuantity = divideNumber;
                //当最后一笔不等于平均每笔的值，给最后一笔的number重新赋值
                if (i == totalNum && num % divideNumber != 0) {
                    orderInfo.entrustQuantity = num % divideNumber;
                }
                this.app.mTradeqqNet.sendOrder(orderInfo);
            }
        } else {
            orderInfo.entrustQuantity = num;
            this.pendingCount++;
            this.app.mTradeqqNet.sendOrder(orderInfo);
        }
    }

    /**
     * Sends the close confirmed in the dialog, using selectedItem and entrustPrice cached by
     * showEntrustConfirm and the split size it last reloaded. pendingCount is set, not added to,
     * so it covers only this close.
     */
    private void submitAllEntrusts() {
        showLoading("委托中，请稍后...");
        this.app.mTradeqqNet.setHandler(this.handler);
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.fundAccount = this.app.qqAccountInfo.basicInfo.fundAccount;
        orderInfo.tradePassword = this.app.qqAccountInfo.basicInfo.tradePassword;
        orderInfo.shareholderAccount = selectedItem.shareholderAccount;
        orderInfo.contractCode = selectedItem.contractCode;
        orderInfo.marketCode = selectedItem.marketCode;
        orderInfo.openCloseFlag = 2;
        orderInfo.stopFlag = selectedItem.coveredFlag;//备兑标识
        orderInfo.buySellType = selectedItem.direction == 0 ? (byte) 2 : (byte) 1;
        orderInfo.entrustPrice = this.entrustPrice;

        orderInfo.priceType = 1;
        int num = 0;
        if (selectedItem.quantity.contains(".")) {
            num = (int) Float.parseFloat(selectedItem.quantity);
        } else {
            num = Integer.parseInt(selectedItem.quantity);
        }
        if (isDivide && num > divideNumber) {
            int totalNum;

            if (num % divideNumber > 0) {
                totalNum = num / divideNumber + 1;
            } else {
                totalNum = num / divideNumber;
            }

            this.pendingCount = totalNum;

            for (int i = 1; i <= totalNum; i++) {
                orderInfo.entrustQuantity = divideNumber;
                //当最后一笔不等于平均每笔的值，给最后一笔的number重新赋值
                if (i == totalNum && num % divideNumber != 0) {
                    orderInfo.entrustQuantity = num % divideNumber;
                }
                this.app.mTradeqqNet.sendOrder(orderInfo);
            }
        } else {
            orderInfo.entrustQuantity = num;
            this.pendingCount = 1;
            this.app.mTradeqqNet.sendOrder(orderInfo);
        }
    }

    /**
     * Click handler for one row's views, bound to the adapter position at draw time. Every click
     * first records that row's holding count and occupied margin.
     */
    private class ItemButtonClickListener implements View.OnClickListener {
        private final int position;

        public ItemButtonClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            PositionInfo positionInfo = (PositionInfo) adapter.getItem(this.position);
            holdingCount = positionInfo.actualHolding;
            margin = positionInfo.occupiedMargin;
            int id = view.getId();
            // The order button stores the contract record under hyinfo, as openSubPage does, and
            // opens the option trade screen.
            if (id == AppResources.ViewIdResources.tv_order) {
                OrderStatusInfo orderStatusInfo = new OrderStatusInfo();
                orderStatusInfo.orderNo = positionInfo.contractName;//用作 合约名称
                orderStatusInfo.orderDirection = (byte) (positionInfo.marketCode == 1 ? 18 : 19);
                orderStatusInfo.stockCode = positionInfo.contractCode;
                orderStatusInfo.statusText = positionInfo.entrustStatus;//用作 委托状态
                orderStatusInfo.filledQuantity = positionInfo.direction;//用作 买卖方向
                orderStatusInfo.pendingQuantity = positionInfo.coveredFlag;

                PrefsUtils.getInstance(context).putString("hyinfo", new Gson().toJson(orderStatusInfo));

                intent.setClass(QLGFOptionsOpenActivity.this, TradeQqActivity.class);
                startActivity(intent);
            } else if (id == AppResources.ViewIdResources.tv_hq) {
                openSubPage(intent, positionInfo, 2);
            } else if (id == AppResources.ViewIdResources.tv_detail) {
                // Detail values are rebuilt in detailKeys order so they line up with detailLabels
                // on the detail page.
                detailValues.clear();
                for (int key : detailKeys) {
                    String value = positionInfo.fieldValues.get(key);
                    detailValues.add(value);
                }
                intent.putStringArrayListExtra("options_detail_label", detailLabels);
                intent.putStringArrayListExtra("options_detail_value", detailValues);
                intent.setClass(QLGFOptionsOpenActivity.this, OptionsDetailActivity.class);
                startActivity(intent);

            } else if (id == AppResources.ViewIdResources.tv_qp) {
                showEntrustConfirm(position);
            } else if (id == AppResources.ViewIdResources.ll_group) {
                // Row expansion toggles only in normal mode; clicking the expanded row again
                // collapses it.
                if (showMore) {
                    if (selectedPosition == this.position) {
                        selectedPosition = -1;
                    } else {
                        selectedPosition = this.position;
                    }

                    adapter.notifyDataSetChanged();
                }
            } else if (id == AppResources.ViewIdResources.iv_select) {
                // The tick toggles by matching contract code, covered flag and direction, then the
                // list redraws to update the icon.
                PositionInfo poInfo = positions.get(this.position);
                if (isSelected(poInfo)) {
                    poInfo.selected = false;
                    removeSelected(poInfo);
                } else {
                    poInfo.selected = true;
                    selectedList.add(poInfo);
                }
                adapter.replaceAll(positions);

            }
        }
    }

    /**
     * Detaches the handler from the trade connection; onResume attaches it again through
     * registerTradeListener.
     */
    @Override
    protected void onPause() {
        super.onPause();
        this.app.mTradeqqNet.setHandler(null);
    }

    /**
     * True in normal mode and false while rows are being chosen for a batch close; convert and the
     * click handlers read it.
     */
    private boolean showMore = true;
    /**
     * Set as the quote connection's handler in handleHoldingData; trade replies go to this.handler
     * instead.
     */
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DebugLog.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);

            switch (msg.what) {
                // For these codes with arg1 36 the list is only redrawn with its current data.
                case -100:
                case 102:
                case 106:
                    if (msg.arg1 == 36) {
                        adapter.replaceAll(positions);
                        DebugLog.logDebug(TAG, "handleMessage: 22222222223开始推送数据 showmore =" + showMore);
                    }
                    break;
                case 100:
                    if (msg.arg1 == 36) {
                        List<StockInfo> stockInfos = (List<StockInfo>) msg.obj;

                        // The j-th quote is applied to the j-th position, so the reply is taken to
                        // follow the order of the request built in handleHoldingData.
                        int j = 0;
                        for (StockInfo sockInfo : stockInfos) {
                            PositionInfo item = positions.get(j);
                            // The latest price falls back to the previous close when the current
                            // price is not positive. All prices are formatted to the quote's
                            // decimals.
                            if (sockInfo.nowPrice > 0) {
                                item.latestPrice = DecimalUtils.formatFloatScaled(sockInfo.nowPrice, sockInfo.decimals, sockInfo.decimals);// 最新价
                            } else {
                                item.latestPrice = DecimalUtils.formatFloatScaled(sockInfo.preClose, sockInfo.decimals, sockInfo.decimals);// 昨收
                            }
                            item.buyPrice1 = DecimalUtils.formatFloatScaled(sockInfo.bid1, sockInfo.decimals, sockInfo.decimals);// 买一价
                            item.sellPrice1 = DecimalUtils.formatFloatScaled(sockInfo.ask1, sockInfo.decimals, sockInfo.decimals);// 卖一价

                            item.quoteMarketPrice = DecimalUtils.formatFloatScaled(sockInfo.marketPrice, sockInfo.decimals, sockInfo.decimals);// 市价
                            item.expireDate = String.valueOf(sockInfo.expireDate);// 到期日期
                            // Remaining days run from the expiry date to today. The batch button
                            // checks expireDate before it does anything.
                            item.remainingDays = DateUtils.daysBetween(String.valueOf(sockInfo.expireDate), DateUtils.getToday());

                            // Reply values take priority; the quote fills the current-price column
                            // only when the reply left it empty.
                            if (TextUtils.isEmpty(item.fieldValues.get(currentPriceKey))) {
                                item.fieldValues.put(currentPriceKey, item.latestPrice);
                            }

                            try{
                                // An empty average price is derived as cost over holding times
                                // contract unit, rounded to the quote's decimals: 1500 over 3 ×
                                // 10000 gives 0.05, shown as 0.0500 with 4 decimals. Any parse
                                // failure writes 0.00.
                                if (TextUtils.isEmpty(item.fieldValues.get(avgPriceKey))) {
                                    float f1 =Float.parseFloat(item.costAmount);
                                    float f2 = Float.parseFloat(item.totalHolding);
                                    // 合约单位
                                    float f3 = (sockInfo.contractUnit.shortValue());
                                    String d1 = (new BigDecimal(f1 / (f2 * f3)).setScale(sockInfo.decimals, BigDecimal.ROUND_HALF_UP).toString());
                                    item.fieldValues.put(avgPriceKey, d1);
                                }
                            }catch (Exception e){
                                item.fieldValues.put(avgPriceKey, "0.00");
                            }

                            // An empty profit is cost minus current value. Cost is the cost
                            // amount, or margin × holding × unit when that is empty: cost 1500
                            // with 3 held at 0.06 and unit 10000 gives roughly 1500 - 1800 = -300.
                            // Parse failures write 0.00.
                            if (TextUtils.isEmpty(item.fieldValues.get(profitKey))) {

                                try{
                                    float f2 = Float.parseFloat(item.totalHolding);
                                    float f1 =Float.parseFloat(item.latestPrice);
                                    float f0 =Float.parseFloat(item.maintenanceMargin);
                                    // 合约单位
                                    float f3 = (sockInfo.contractUnit.shortValue());

                                    String s =String.valueOf((TextUtils.isEmpty(item.costAmount) ? f0 * f2 * f3 : Float.parseFloat(item.costAmount)) - f3 * f2 * f1);
                                    item.fieldValues.put(profitKey, s);
                                }catch (Exception e){
                                    item.fieldValues.put(profitKey, "0.00");
                                }
                            }

                            // For broker code 208, a profit that is zero or empty is replaced with
                            // positionProfit, the figure updateSummary adds up, rounded to 2 places.
                            if (Double.parseDouble(TextUtils.isEmpty(item.fieldValues.get(profitKey)) ? "0.00" : item.fieldValues.get(profitKey)) == 0.0 && brokerCode == 208) {
                                double dose = positionProfit(item, stockInfos.get(j));
                                item.fieldValues.put(profitKey, "" + new BigDecimal(dose).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
                            }
                            j++;
                        }

                        // The list redraws after all rows are updated. For broker 208 the summary
                        // is then recomputed from these quotes, which also draws the values
                        // fillFieldValues left undrawn.
                        adapter.replaceAll(positions);
                        DebugLog.logDebug(TAG, "handleMessage: 2222222222开始推送数据 showmore =" + showMore);
                        if (brokerCode == 208) {
                            updateSummary(stockInfos);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
