/*
 * Shows the trading account's option positions in a list and lets the user close or reverse one
 * from a row. initData reads the column layout from the trade config, and queryPositions asks the
 * trade connection for positions. showPositions turns each returned row into a PositionInfo, marks
 * the row that matches the contract saved under "hyinfo", and requests quotes for every row.
 * hqHandler then fills empty price, average-price and profit columns before redrawing. Order
 * replies come back through handleMessage2, where the fields pc and iStep decide whether a
 * one-step close finishes or a two-leg reverse (close, then open) moves on.
 */
package com.sellalia.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.AppResources;
import com.sellalia.AppResources.ColorResources;
import com.sellalia.AppResources.DrawableBackgroundResources;
import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.activity.SubMainActivity;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.adapter.MultiItemAdapter;
import com.sellalia.app.IndexedValue;
import com.sellalia.bean.OrderStatusInfo;
import com.sellalia.bean.OrderInfo;
import com.sellalia.bean.PositionInfo;
import com.sellalia.bean.StatusRequest;
import com.sellalia.bean.StockInfo;
import com.sellalia.protocol.QuoteRequests;
import com.sellalia.protocol.RecordTable;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.PrefsUtils;
import com.sellalia.utils.QuoteFormatUtils;
import com.sellalia.view.EntrustPopupWindow;
import com.sellalia.view.OrderConfirmDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 持仓页面
 */
public class PositionsFragment extends BaseFragment {

    private static final String TAG = PositionsFragment.class.getSimpleName();
    /**
     * The four header TextViews, filled in order from the merged labels built in initTableData.
     */
    private final List<TextView> list = new ArrayList<>();
    /**
     * Index into pfList of the highlighted row, or -1 when no row is highlighted; reset on every
     * refresh and moved by row taps.
     */
    private int selectedIndex = -1;
    //记录的选中
    private OrderStatusInfo hyInfo;
    private ListView listView;
    private RelativeLayout rlBuffer;
    private ProgressBar pb;
    /**
     * Receives selection changes and raw query results; every call site checks it for null, so the
     * fragment works without one.
     */
    private PositionListener positionListener = null;

    /**
     * Record column keys, found by matching header labels in initTableData; a key stays 0 when no
     * label matches.
     */
    private int filed_des_key;
    private int filed_BS_key; //买卖方向
    private int filed_cb_key;
    private int filed_zxj_key;
    private int filed_yk_key;

    private final List<Integer> pfFieldLists = new ArrayList<>();//持仓表列字段的列表
    private MultiItemAdapter<PositionInfo> pfAdapter = null;
    private final List<PositionInfo> pfList = new ArrayList<>();//持仓表列数据列表
    private PositionInfo selectPositionInfo = null;//选中的持仓信息
    private int iStep = 0;// 委托平仓状态

    private final List<String> confirmContentList = new ArrayList<String>();// 委托确认列表
    /**
     * Action picked in the popup: -1 none, 0 close, 3 reverse; handleMessage2 reads it to decide
     * how an order reply is handled.
     */
    private int pc = -1;
    private EntrustPopupWindow popupWindow = null;
    private int textColorMian;
    /**
     * Price sent with close and reverse orders, copied from the tapped row when its order button
     * is pressed.
     */
    private String pc_price;
    /**
     * Sent as the order price type; nothing in this class assigns it.
     */
    private int holderNo;
    /**
     * Read from the login section of the ini file; hqHandler uses it to choose the fallback profit
     * formula.
     */
    private int qsdm;


    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(AppResources.LayoutResources.ql_fragment_position, container, false);
        return contentView;
    }

    @Override
    public void initView() {
        // Default text color for unselected cells, taken from the skin manager so it follows the
        // current skin.
        textColorMian = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main);
        list.add((TextView) rootView.findViewById(AppResources.ViewIdResources.tv_filed1));
        list.add((TextView) rootView.findViewById(AppResources.ViewIdResources.tv_filed2));
        list.add((TextView) rootView.findViewById(AppResources.ViewIdResources.tv_filed3));
        list.add((TextView) rootView.findViewById(AppResources.ViewIdResources.tv_filed4));
        listView = (ListView) rootView.findViewById(AppResources.ViewIdResources.listview);
        rlBuffer = (RelativeLayout) rootView.findViewById(AppResources.ViewIdResources.rl_buffer);
        pb = (ProgressBar) rootView.findViewById(AppResources.ViewIdResources.pb);
    }

    @Override
    public void initData() {
        initTableData();
        qsdm = app.getMIniFile().getInt("login", "qsdm", 0);
    }

    //从配置获取表头字段
    private void initTableData() {
        tradeConfig = app.getTradeCfg();

        // Column count from the config; at least six columns are needed, because the four header
        // labels and the six row cells read by index.
        int cn = tradeConfig.getInt("opt_期权下单持仓列表", "cn", 0);
        filed_BS_key = tradeConfig.getInt("opt_期权下单持仓列表", "ccfx", 0);

        List<String> content = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cn; i++) {
            String key = "c" + (i + 1);
            String value = tradeConfig.getValue("opt_期权下单持仓列表", key, "");

            // Each column entry is a comma-separated string: field 1 holds the label, and field 3
            // holds a colon-separated part whose first item is the record key.
            String filedString = QuoteFormatUtils.extractField(value, 1, ',');//获取每一列的信息
            String filedKeyString = QuoteFormatUtils.extractField(value, 3, ',');

            int filedKey = QuoteFormatUtils.parseFieldInt(filedKeyString, 1, ':');//获取当前列的对应的字段

            DebugLog.logInfo(TAG, "filedKey:" + filedKey + " label:" + filedString);
            // Labels are matched by substring, so a later column whose label also contains the
            // text overwrites the key found earlier.
            if (filedString.contains("合约名称")) {
                filed_des_key = filedKey;
            }
            if (filedString.contains("均价")) {
                filed_cb_key = filedKey;
            }
            if (filedString.contains("现价")) {
                filed_zxj_key = filedKey;
            }
            if (filedString.contains("盈亏")) {
                filed_yk_key = filedKey;
            }

            // Six columns fold into four headers: with labels A to F the headers read A, B/C, D/E
            // and F.
            if (i == 1 || i == 3) {//第二列和第四列合并显示在一列
                sb.append(filedString);
                sb.append("/");
            } else {
                sb.append(filedString);
                content.add(sb.toString());
                sb.delete(0, sb.length());
            }

            // Keys are kept in column order, so the adapter's n-th cell shows the n-th configured
            // column.
            pfFieldLists.add(filedKey);
        }
        int index = 0;
        // Fills one label per header view; content must hold at least four entries, or get throws.
        for (TextView label : list) {
            label.setText(content.get(index));
            index++;
        }

        setList();
    }

    private void setList() {
        // Each row shows a position-type badge and six configured columns; selected rows use white
        // text on a red background.
        pfAdapter = new MultiItemAdapter<PositionInfo>(context, LayoutResources.ql_item_listview_orderopen) {

            //需要填充的布局，和数据
            @Override
            protected void convert(AdapterViewHolder helper, PositionInfo item) {
                TextView tv_ccfx = (TextView) helper.findView(ViewIdResources.tv_ccfx);
                tv_ccfx.setVisibility(View.VISIBLE);
                // The cover flag takes priority: a covered position is always labeled as such,
                // whatever its direction; otherwise direction 0 gives the first label.
                tv_ccfx.setText(item.coverFlag == 1 ? "备兑" : (item.direction == 0 ? "权利" : "义务"));
                tv_ccfx.setTextColor(ContextCompat.getColor(PositionsFragment.this.context, item.selected ? android.R.color.white : item.coverFlag == 1 ? ColorResources.ql_yellow : item.direction == 0 ? ColorResources.ql_price_up : ColorResources.ql_price_down));
                tv_ccfx.setBackgroundResource(item.selected ? DrawableBackgroundResources.bg_rectangle_white : item.coverFlag == 1 ? DrawableBackgroundResources.bg_rectangle_yellow : item.direction == 0 ? DrawableBackgroundResources.bg_rectangle_red : DrawableBackgroundResources.bg_rectangle_green);
                List<TextView> textViews = new ArrayList<>();
                textViews.add((TextView) helper.findView(ViewIdResources.tv_filed1));
                textViews.add((TextView) helper.findView(ViewIdResources.tv_filed2));
                textViews.add((TextView) helper.findView(ViewIdResources.tv_filed3));
                textViews.add((TextView) helper.findView(ViewIdResources.tv_filed4));
                textViews.add((TextView) helper.findView(ViewIdResources.tv_filed5));
                textViews.add((TextView) helper.findView(ViewIdResources.tv_filed6));

                int index = 0;
                for (TextView textView : textViews) {
                    // Looks up the cell by the column's record key; a key the row lacks shows as
                    // empty text.
                    String string = item.columnValues.get(pfFieldLists.get(index));
                    //设置内容
                    textView.setText(TextUtils.isEmpty(string) ? "" : string);
                    // The sixth cell's text is colored by sign: any "-" in the text gives the down
                    // color, otherwise the up color, unless the row is selected.
                    if (index == 5 && (!TextUtils.isEmpty(string))) {
                        //设置颜色
                        textView.setTextColor(item.selected ? Color.WHITE : ContextCompat.getColor(PositionsFragment.this.context, string.contains("-") ? ColorResources.ql_price_down : ColorResources.ql_price_up));
                    } else {
                        //设置颜色
                        textView.setTextColor(item.selected ? Color.WHITE : textColorMian);
                    }

                    index++;
                }

                // A new listener per bind captures this row's PositionInfo, so the popup always
                // acts on the row whose button was pressed.
                helper.findView(ViewIdResources.iv_entrust).setOnClickListener(new EntrustClickListener(item));
                // Passing 0 clears the background, so recycled row views don't keep a previous
                // row's highlight.
                helper.findView(ViewIdResources.ll_group).setBackgroundColor(item.selected ? ContextCompat.getColor(PositionsFragment.this.context, ColorResources.bg_red) : 0);
            }
        };

        listView.setAdapter(pfAdapter);
        listView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.logDebug(TAG, "是否隐藏:" + isHidden());
        // Positions are queried only while logged in and visible; onHiddenChanged covers the case
        // where the fragment becomes visible again without resuming.
        if (app.isTradeLogin && !isHidden()) {
            queryPositions();
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        DebugLog.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            // With what 100, arg1 selects the reply: 218 carries the position table, 217 a table
            // passed straight to the listener, and 213 an order result.
            case 100:
                if (msg.arg1 == 218) {
                    if (msg.obj instanceof RecordTable) {
                        showPositions((RecordTable) msg.obj);
                    }
                    return;
                } else if (msg.arg1 == 217) {
                    if (msg.obj instanceof RecordTable) {
                        if (positionListener != null) {
                            positionListener.onQueryResponse((RecordTable) msg.obj);
                        }
                    }
                } else if (msg.arg1 == 213 && msg.obj instanceof String) {
                    // After a plain close, a success only shows a toast and clears pc, so a later
                    // reply is not taken as part of a reverse.
                    if (pc == 0) {
                        showToast("委托成功");
                        pc = -1;
                    } else if (pc == 3) {
                        String s = (String) msg.obj;
                        String lx = (iStep == 0 ? "平仓" : "开仓");
                        String direction = selectPositionInfo.direction == 0 ? "卖出" : "买入";
                        confirmContentList.add(direction + lx + "  委托编号:" + s);
                        nextStep();
                    }
                }
                break;
            case 102: {
                // A failed leg of a reverse is recorded like a success, so the open leg is still
                // sent after a failed close.
                if (msg.arg1 == 213 && pc == 3) {
                    String lx = (iStep == 0 ? "平仓" : "开仓");
                    String direction = selectPositionInfo.direction == 0 ? "卖出" : "买入";
                    confirmContentList.add(direction + lx + "委托失败:" + msg.obj);
                    nextStep();
                } else {
                    // Any other failure, including a failed plain close or query, hides the
                    // progress bar and hands the listener an empty PositionInfo.
                    pb.setVisibility(View.GONE);
                    if (positionListener != null) {
                        positionListener.onPositionSelected(new PositionInfo());
                    }
                }
                break;
            }
        }
    }

    public void queryPositions() {
        // The buffer view stays up until showPositions runs for the reply.
        rlBuffer.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);

        DebugLog.logInfo(TAG, "[146,218] 个股持仓查询");
        // The saved selection is loaded before the request, so showPositions can compare each
        // returned row with it.
        hyInfo = getHyinfo();
        // Point the trade connection at this fragment's handler so the reply reaches
        // handleMessage2.
        app.mTradeqqNet.setHandler(handler);
        StatusRequest pkt = new StatusRequest();
        pkt.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;//资金账号
        pkt.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;//交易密码
        app.mTradeqqNet.requestPositions(pkt);
    }

    /**
     * 刷新持仓
     *
     * @param responsePacket
     */
    private void showPositions(RecordTable responsePacket) {
        DebugLog.logDebug(TAG, "开始加载持仓列表");
        // With no activity the method returns before touching any view, so the buffer view stays
        // shown.
        if (getActivity() == null) {
            DebugLog.logError(TAG, "getActivity() == null");
            return;
        }

        rlBuffer.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        DebugLog.logDebug(TAG, "选中的market:" + (int) hyInfo.orderDirection + "hydm:" + hyInfo.stockCode);
        pfList.clear();
        // Selection is rebuilt from the saved contract on every refresh, not kept from the old
        // list.
        selectedIndex = -1;
        List<StockInfo> StockList = new ArrayList<>();
        PositionInfo holdRecord = new PositionInfo();

        int recNum = responsePacket.getRowCount();
        DebugLog.logInfo(TAG, "recNum:" + recNum);
        // Configured columns are copied as trimmed strings; the order and quote fields that follow
        // come from fixed record columns.
        for (int i = 0; i < recNum; i++) {
            responsePacket.moveToRow(i);
            PositionInfo info = new PositionInfo();
            info.columnValues.clear();
            for (int iKey : pfFieldLists) {
                info.columnValues.put(iKey, responsePacket.getString(iKey).trim());
            }
            info.contractName = responsePacket.getString(filed_des_key).trim();//合约名称
            info.direction = responsePacket.getInt(filed_BS_key);//持仓方向
            // side is 1 or another value; it decides the market byte used for quotes (1 gives 18,
            // else 19) and the selection match.
            info.side = responsePacket.getInt(7);
            info.shareholderAccount = responsePacket.getString(5);
            info.volume = responsePacket.getString(31);//持仓量
            info.contractCode = responsePacket.getString(20);//合约代码
            info.exchangeName = responsePacket.getString(27);
            info.remark = responsePacket.getString(32);
            info.valid = true;
            info.quantity = responsePacket.getString(34);
            info.statusText = responsePacket.getString(23);
            info.coverFlag = responsePacket.getInt(28);  // 备兑标识
            info.extraField = responsePacket.getString(29);
            info.extraField2 = responsePacket.getString(54);
            info.costPrice = responsePacket.getString(40); // 成本价
            info.totalAmount = responsePacket.getString(36); // 总成本
            info.multiplier = responsePacket.getString(33);
            info.lotSize = responsePacket.getString(34);
            info.entryPrice = responsePacket.getString(41);
            info.marketPrice = responsePacket.getString(48);

            pfList.add(info);
            //选中的期权
            if (TextUtils.equals(hyInfo.stockCode, info.contractCode) && (hyInfo.orderDirection == 18 ? 1 : 2) == info.side && selectedIndex == -1 && hyInfo.pendingQuantity == -1 && hyInfo.filledQuantity == -1) {
                info.selected = true;
                selectedIndex = i;
                holdRecord = info;
                //选中持仓的期权
            } else if (TextUtils.equals(hyInfo.stockCode, info.contractCode)
                    && (hyInfo.orderDirection == 18 ? 1 : 2) == info.side
                    && selectedIndex == -1
                    && hyInfo.pendingQuantity != -1
                    && hyInfo.filledQuantity != -1
                    && info.coverFlag == hyInfo.pendingQuantity
                    && info.direction == hyInfo.filledQuantity) {
                info.selected = true;
                selectedIndex = i;
                holdRecord = info;
            }
            // One quote request per row, in row order; hqHandler pairs the replies with pfList by
            // index.
            StockInfo stockInfo = new StockInfo();
            stockInfo.code = info.contractCode;
            stockInfo.marketType = (byte) (info.side == 1 ? 18 : 19);
            StockList.add(stockInfo);
        }
        List<Integer> requestMsgList = new ArrayList<>();
        requestMsgList.add(19);
        requestMsgList.add(5);
        requestMsgList.add(72);
        requestMsgList.add(73);
        requestMsgList.add(163);


        // Quote replies go to hqHandler, which fills price columns and redraws the list.
        app.mHqNet.setHandler(hqHandler);
        QuoteRequests.requestCmd36(app.mHqNet, StockList, requestMsgList);

        // The listener gets the matched row, or a fresh empty PositionInfo when no row matched.
        if (positionListener != null) {
            positionListener.onPositionSelected(holdRecord);
        }
    }

    //获取选中的合约
    private OrderStatusInfo getHyinfo() {
        // With nothing saved, a default OrderStatusInfo is returned, which matches no row unless
        // its fields happen to line up.
        String szinfo = app.spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(szinfo))
            return new OrderStatusInfo();

        Gson gson = new Gson();
        return gson.fromJson(szinfo, OrderStatusInfo.class);
    }

    private final Handler hqHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DebugLog.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
            switch (msg.what) {
                case 100:
                    if (msg.arg1 == 36) {
                        // A quote reply that arrives after the list was emptied is ignored.
                        if (pfList.size() == 0)
                            return;

                        List<StockInfo> list2 = (List<StockInfo>) msg.obj;
                        // Quote i is applied to position i, so the reply must keep the order of
                        // the request.
                        for (int i = 0; i < list2.size(); i++) {
                            StockInfo stockInfo = list2.get(i);
                            PositionInfo info = pfList.get(i);
                            info.lastPrice = DecimalUtils.formatFloatScaled((float) stockInfo.nowPrice, stockInfo.decimals, stockInfo.decimals);
                            info.highPrice = DecimalUtils.formatFloatScaled((float) stockInfo.high, stockInfo.decimals, stockInfo.decimals);
                            info.lowPrice = DecimalUtils.formatFloatScaled((float) stockInfo.low, stockInfo.decimals, stockInfo.decimals);
                            info.preClose = DecimalUtils.formatFloatScaled((float) stockInfo.preClose, stockInfo.decimals, stockInfo.decimals);

                            // Server-supplied values win: the last price is written only into an
                            // empty current-price cell.
                            if (TextUtils.isEmpty(info.columnValues.get(filed_zxj_key))) {
                                info.columnValues.put(filed_zxj_key, info.lastPrice);
                            }
                            // The average price is total cost divided by lots times contract unit:
                            // total 1200, 2 lots, unit 10000 gives 0.06, shown as 0.0600 with 4
                            // decimals.
                            if (TextUtils.isEmpty(info.columnValues.get(filed_cb_key))) {
                                try {
                                    float totalAmt = Float.parseFloat(info.totalAmount);
                                    float volume = Float.parseFloat(info.quantity);
                                    // A parse failure, for example an empty quantity, lands in the
                                    // catch and shows 0.00.
                                    BigDecimal avgPrice = new BigDecimal(totalAmt / (volume * stockInfo.contractUnit));
                                    String avgPriceStr = avgPrice.setScale(stockInfo.decimals, BigDecimal.ROUND_HALF_UP).toString();
                                    info.columnValues.put(filed_cb_key, avgPriceStr); //均价
                                } catch (Exception e) {
                                    info.columnValues.put(filed_cb_key, "0.00"); //均价
                                }
                            }

                            // 计算盈亏
                            if (TextUtils.isEmpty(info.columnValues.get(filed_yk_key))) {
                                // Profit is the sign times (cost minus market value); cost is the
                                // total amount or, when that is empty, the cost price times lots
                                // times unit.
                                try {
                                    float volume = Float.parseFloat(info.quantity);
                                    float lastPrice = Float.parseFloat(info.lastPrice);
                                    float costPrice = Float.parseFloat(info.costPrice);
                                    // Example: total 1200, 2 lots, unit 10000, last 0.07 gives
                                    // 1200 - 1400 = -200; direction 0 flips it to 200, any other
                                    // direction keeps -200.
                                    String ykStr = String.valueOf((info.direction == 0 ? -1 : 1) * ((TextUtils.isEmpty(info.totalAmount) ? (costPrice * volume * stockInfo.contractUnit) : Float.parseFloat(info.totalAmount)) - (stockInfo.contractUnit * volume * lastPrice)));
                                    info.columnValues.put(filed_yk_key, ykStr); //盈亏
                                } catch (Exception e) {
                                    info.columnValues.put(filed_yk_key, "0.00"); //盈亏
                                }
                            }

                            // An empty profit cell counts as zero here; a non-numeric value would
                            // throw, since this parse sits outside any try.
                            double yk = Double.parseDouble(TextUtils.isEmpty(info.columnValues.get(filed_yk_key)) ? "0.00" : info.columnValues.get(filed_yk_key));
                            // For qsdm 208, a zero profit is recomputed from the entry and market
                            // prices, with the volume truncated to whole lots.
                            if (yk == 0 && qsdm == 208) {
                                double ykBgcd;
                                if (info.direction == 0) {              // 权利持仓
                                    ykBgcd = Double.parseDouble(info.entryPrice) - Double.parseDouble(info.marketPrice);
                                    ykBgcd = ykBgcd * (int) Double.parseDouble(info.volume) * stockInfo.contractUnit;
                                } else {                                // 义务持仓
                                    ykBgcd = Double.parseDouble(info.marketPrice) - Double.parseDouble(info.entryPrice);
                                    ykBgcd = ykBgcd * (int) Double.parseDouble(info.volume) * stockInfo.contractUnit;
                                }
                                info.columnValues.put(filed_yk_key, "" + new BigDecimal(ykBgcd).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
                            }
                        }
                        // Redraws only after every row has been updated, so one refresh covers all
                        // quote changes.
                        pfAdapter.replaceAll(pfList);
                    }
                    break;
                case -100:
                case 102:
                case 106: {
                    // When the quote request fails, the list is still redrawn with the position
                    // data alone.
                    if (msg.arg1 == 36) {
                        pfAdapter.replaceAll(pfList);
                    }
                    break;
                }
            }
        }
    };

    private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping the selected row again does nothing, so the listener is not notified twice.
            if (selectedIndex == position) {
                return;
            }

            PositionInfo selectedPositionInfo = pfList.get(position);
            if (positionListener != null) {
                positionListener.onPositionChanged(selectedPositionInfo);
            }
            // The selection is saved with the cover flag and direction in pendingQuantity and
            // filledQuantity, which makes the next refresh use the second match rule in
            // showPositions.
            OrderStatusInfo selectedHyInfo = new OrderStatusInfo();
            selectedHyInfo.orderNo = selectedPositionInfo.contractName;
            selectedHyInfo.orderDirection = (byte) (selectedPositionInfo.side == 1 ? 18 : 19);  // 交易所
            selectedHyInfo.stockCode = selectedPositionInfo.contractCode;  // 期权代码
            selectedHyInfo.statusText = selectedPositionInfo.statusText;
            selectedHyInfo.pendingQuantity = selectedPositionInfo.coverFlag;
            selectedHyInfo.filledQuantity = selectedPositionInfo.direction;

            Gson gson = new Gson();
            String szinfo = gson.toJson(selectedHyInfo);
            // Saved under "hyinfo", the key getHyinfo reads, so the choice survives refreshes.
            PrefsUtils.getInstance(context).putString("hyinfo", szinfo);
            // The right-hand menu is told whether the tapped contract is already in the watchlist,
            // matched by code alone.
            boolean isFind = false;
            //查询自选股列表中有没有选中的股票
            for (OrderStatusInfo hyinfo2 : app.mZxStockInfos) {
                if (TextUtils.equals(hyinfo2.stockCode, selectedPositionInfo.contractCode)) {
                    isFind = true;
                    break;
                }
            }
            if (getActivity() instanceof SubMainActivity) {
                SubMainActivity subMainActivity = (SubMainActivity) getActivity();
                if (subMainActivity != null && subMainActivity.menuRightFragment != null) {
                    subMainActivity.menuRightFragment.setSelfSelected(isFind);
                }
            }
            // Only the old and new rows change their flag; replaceAll then rebinds every row.
            selectedPositionInfo.selected = true;
            if (selectedIndex != -1)
                pfList.get(selectedIndex).selected = false;
            selectedIndex = position;
            pfAdapter.replaceAll(pfList);
        }
    };

    public interface PositionListener {
        void onPositionChanged(PositionInfo positionInfo);

        void onPositionSelected(PositionInfo positionInfo);

        void onQueryResponse(RecordTable responsePacket);
    }

    /**
     * Replaces any earlier listener; pass null to stop callbacks.
     */
    public void setListener(PositionListener listener) {
        this.positionListener = listener;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Requery each time the fragment is shown, provided the trade login is active.
        if (app.isTradeLogin && !hidden) {
            queryPositions();
        }
    }

    @Override
    public void onEvent(IndexedValue event) {
        super.onEvent(event);
        // Index 3 with the reason "DisconnectQQSucceed" triggers a requery; the login, visibility
        // and resumed check only controls the log line.
        if (event.getIndex() == 3 && event.getValue() instanceof String) {
            String reason = (String) event.getValue();
            if (TextUtils.equals("DisconnectQQSucceed", reason)) {
                if (app.isTradeLogin && !isHidden() && resumed) {
                    DebugLog.logError(TAG, "--->持仓");
                }
                queryPositions();
            }
        }
    }

    private class EntrustClickListener implements View.OnClickListener {
        private final PositionInfo positionInfo;

        public EntrustClickListener(PositionInfo positionInfo) {
            this.positionInfo = positionInfo;
        }

        @Override
        public void onClick(View v) {
            // The popup's later actions read selectPositionInfo and pc_price, so both are set here
            // before it opens.
            selectPositionInfo = positionInfo;
            // The close and reverse orders go at the price the row's 现价 column shows.
            pc_price = positionInfo.columnValues.get(filed_zxj_key);
            // One popup is created and reused; bindEntrust gives it the current row each time.
            if (popupWindow == null) {
                popupWindow = new EntrustPopupWindow(context);
                popupWindow.setOnEntrustTypeListener(orderMenuListener);
            }
            popupWindow.bindEntrust(positionInfo);
            popupWindow.showAtBottom(getActivity().findViewById(ViewIdResources.id_drawerLayout));
        }
    }

    //触发浮窗点击时间的监听
    private final EntrustPopupWindow.OnEntrustTypeListener orderMenuListener = new EntrustPopupWindow.OnEntrustTypeListener() {
        @Override
        public void onTypeSelected(int action) {
            // pc is stored before dispatch, even for actions other than 0 and 3, which open no
            // dialog.
            pc = action;
            switch (pc) {
                case 0: //平仓
                    showPcPluginDialog();
                    break;
                case 3://反向自动
                    showFxzdDialog();
                    break;
            }
        }
    };

    //显示确认信息 弹出对话框
    private void showPcPluginDialog() {
        // Both dialogs do nothing without a tapped row.
        if (selectPositionInfo != null) {
            Bundle args = new Bundle();
            args.putString("order_name", "委托确认");
            ArrayList<String> arrayList = new ArrayList<String>();
            args.putStringArrayList("order_content", arrayList);
            arrayList.add("合约名称:" + selectPositionInfo.contractName);
            arrayList.add("合约代码:" + selectPositionInfo.contractCode);
            arrayList.add("委托价格:" + pc_price);
            arrayList.add("委托数量:" + selectPositionInfo.volume);
            arrayList.add("交易类型:" + (selectPositionInfo.direction == 0 ? "卖出平仓" : "买入平仓"));
            OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(args);
            dialog.setListener(confirmListener);
            dialog.show(getFragmentManager(), "orderConfirmDialog");
        }
    }

    //弹出 反向自动提示框
    private void showFxzdDialog() {
        // The confirmation lists the close leg, a blank spacer line, then the open leg, with the
        // same price and volume for both.
        if (selectPositionInfo != null) {
            Bundle args = new Bundle();
            args.putString("order_name", "委托确认");
            ArrayList<String> arrayList = new ArrayList<String>();
            args.putStringArrayList("order_content", arrayList);
            arrayList.add("合约名称:" + selectPositionInfo.contractName);
            arrayList.add("合约代码:" + selectPositionInfo.contractCode);
            arrayList.add("委托价格:" + pc_price);
            arrayList.add("委托数量:" + selectPositionInfo.volume);
            arrayList.add("交易类型:" + (selectPositionInfo.direction == 0 ? "卖出平仓" : "买入平仓"));
            arrayList.add(" ");
            arrayList.add("合约名称:" + selectPositionInfo.contractName);
            arrayList.add("合约代码:" + selectPositionInfo.contractCode);
            arrayList.add("委托价格:" + pc_price);
            arrayList.add("委托数量:" + selectPositionInfo.volume);
            arrayList.add("交易类型:" + (selectPositionInfo.direction == 0 ? "卖出开仓" : "买入开仓"));
            OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(args);
            // Confirming this dialog starts the two-step reverse instead of a plain close.
            dialog.setListener(listener);
            dialog.show(getFragmentManager(), "orderConfirmDialog");
        }
    }

    // 委托确认
    private final OrderConfirmDialog.ConfirmListener confirmListener = new OrderConfirmDialog.ConfirmListener() {
        @Override
        public void onConfirm() {
            // Plain close: a single order whose reply is handled in handleMessage2 while pc is 0.
            order();
        }
    };

    private final OrderConfirmDialog.ConfirmListener listener = new OrderConfirmDialog.ConfirmListener() {
        @Override
        public void onConfirm() {
            // Error tips stay off for the whole reverse; nextStep turns them back on after the
            // second leg.
            showErrorTips = false;
            showLoading("委托中，请稍后...");
            // The close leg goes first with open/close flag 2; nextStep later sends the open leg
            // with flag 1.
            sendBizMessage(2);
        }
    };

    /**
     * 委托
     */
    private void order() {
        // The loading view is shown before sending; the reply arrives through handleMessage2 via
        // the handler set below.
        showLoading("委托中，请稍后...");

        app.mTradeqqNet.setHandler(handler);
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;//资金账号
        orderInfo.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;//交易密码
        orderInfo.shareholderAccount = selectPositionInfo.shareholderAccount;
        orderInfo.contractCode = selectPositionInfo.contractCode;
        orderInfo.marketCode = selectPositionInfo.side;
        // Fixed open/close flag 2, the same value sendBizMessage uses for the close leg.
        orderInfo.openCloseFlag = 2;
        // Direction 0 gives buy/sell type 2, any other direction gives 1, the same mapping
        // sendBizMessage uses.
        orderInfo.buySellType = selectPositionInfo.direction != 0 ? 1 : 2;
        orderInfo.entrustPrice = pc_price;//委托价格

        orderInfo.priceType = holderNo;
        // Volume text such as "3.0" is parsed as a float and truncated to 3; text without a dot
        // must parse as an int, or this throws.
        if (selectPositionInfo.volume.contains(".")) {
            orderInfo.entrustQuantity = (int) (Float.parseFloat(selectPositionInfo.volume));//委托数量
        } else {
            orderInfo.entrustQuantity = Integer.parseInt(selectPositionInfo.volume);//委托数量
        }
        app.mTradeqqNet.sendOrder(orderInfo);
    }

    /**
     * Sends one leg of a reverse; OpenClose is 2 for the close leg and 1 for the open leg.
     */
    private void sendBizMessage(int OpenClose) {
        app.mTradeqqNet.setHandler(handler);
        OrderInfo pkt = new OrderInfo();
        pkt.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;//资金账号
        pkt.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;//交易密码
        pkt.shareholderAccount = selectPositionInfo.shareholderAccount;
        pkt.contractCode = selectPositionInfo.contractCode;
        pkt.marketCode = selectPositionInfo.side;
        pkt.openCloseFlag = OpenClose;
        // Both legs use the same buy/sell type, taken from the position's direction.
        pkt.buySellType = selectPositionInfo.direction == 0 ? 2 : 1;
        pkt.entrustPrice = pc_price;//委托价格

        pkt.priceType = holderNo;
        if (selectPositionInfo.volume.contains(".")) {
            pkt.entrustQuantity = (int) (Float.parseFloat(selectPositionInfo.volume));//委托数量
        } else {
            pkt.entrustQuantity = Integer.parseInt(selectPositionInfo.volume);//委托数量
        }
        app.mTradeqqNet.sendOrder(pkt);
    }

    // 进行下一步操作
    private void nextStep() {
        try {
            // iStep counts finished legs: 1 sends the open leg, and 2 ends the reverse.
            iStep++;
            // After both legs, the step counter, the result list, pc and the error-tips flag are
            // reset so the next order starts clean.
            if (iStep == 2) {
                iStep = 0;
                // The summary dialog shows one line per leg, built in handleMessage2 with its
                // order number or error.
                new DialogUtils(context, "提示", "", confirmContentList, true).show();
                confirmContentList.clear();
                pc = -1;
                showErrorTips = true;
            } else if (iStep == 1) {
                // 进行反向开仓
                sendBizMessage(1);
            }

        } catch (Exception e) {
            // If the open leg cannot be sent, for example because the volume text does not parse,
            // the collected lines are dropped and only a log entry remains.
            confirmContentList.clear();
            DebugLog.logError(TAG, e.toString());
        }
    }
}
