/*
 * Shows one of several trade lists inside a sub-screen and sends the trade network requests that
 * fill it. The child type taken from the arguments does two things: in initView it picks which
 * header group is visible, and in onResume it picks whether queryHoldings or queryHoldingsByType
 * is sent. Both queries hand this fragment's handler to app.mTradegpNet, so replies come back
 * through handleMessage2. Position replies become AccountSummary rows kept in app.lstStock and
 * then PositionInfo rows, while other replies become QueryItem rows drawn with a layout chosen by
 * child type. Tapping a position loads its quote in the shared SubjectFragment, and tapping a type
 * 7 row opens a confirm dialog that can send a cancel order.
 */
package com.sellalia.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sellalia.AppResources;
import com.sellalia.activity.SubMainActivity;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.adapter.MultiItemAdapter;
import com.sellalia.bean.AccountSummary;
import com.sellalia.bean.OrderInfo;
import com.sellalia.bean.OrderStatusInfo;
import com.sellalia.bean.PositionInfo;
import com.sellalia.bean.QueryItem;
import com.sellalia.bean.TransferInfo;
import com.sellalia.protocol.RecordTable;
import com.sellalia.utils.DebugLog;
import com.sellalia.view.OrderConfirmDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 持仓 and 成交
 */
public class SubPositionFragment extends BaseFragment {

    private static final String TAG = SubPositionFragment.class.getSimpleName();
    /**
     * Held in a static field, so it is shared by every instance of this class and each newInstance
     * call overwrites it. Position clicks always reach the fragment passed in the latest call.
     */
    @SuppressLint("StaticFieldLeak")
    private static SubjectFragment subjectFragment;

    /**
     * Static like subjectFragment, so newInstance or a childType 100 resume changes it for all
     * instances. queryHoldings sends it as retryCount.
     */
    private static int mode = 1;

    private ListView listView;

    private MultiItemAdapter<PositionInfo> adapter;
    /**
     * Rows behind the position adapter. showHoldings rebuilds them, and PositionClickListener
     * indexes into them.
     */
    private final List<PositionInfo> positions = new ArrayList<>();
    private String hyName;
    /**
     * Index in positions of the highlighted row, or -1 when none. It is reset on every rebuild so
     * an old index never points into a new list.
     */
    private int selectedIndex = -1;
    /**
     * Rows for child types 3, 5 and 7. showDeals clears and refills this list on each call, and
     * all three deal adapters are built over it.
     */
    private final List<QueryItem> deals = new ArrayList<>();
    /**
     * Read from the sub_child_type argument in initView. 100 selects the positions view, 7 and 5
     * the gd group, and 3 the dl group. Any other value leaves all three groups as the layout set
     * them, and showDeals then sets no adapter.
     */
    private int childType;

    /**
     * The bundle goes into the returned instance, but fragment and mode are written to static
     * fields, so they apply to every instance rather than only this one.
     */
    public static SubPositionFragment newInstance(SubjectFragment fragment, Bundle bundle, int mode) {
        SubPositionFragment instance = new SubPositionFragment();
        instance.setArguments(bundle);
        subjectFragment = fragment;
        SubPositionFragment.mode = mode;
        return instance;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        // rootView is set here and read by initView, so inflation has to happen before the views
        // are looked up.
        rootView = inflater.inflate(AppResources.LayoutResources.ql_fragment_sub_position, container, false);
        return rootView;
    }

    @Override
    public void initView() {
        listView = (ListView) rootView.findViewById(AppResources.ViewIdResources.lv_sub_grid);

        // childType is set here, before onResume uses it to choose which query to send.
        childType = getArguments().getInt("sub_child_type");
        LinearLayout llGroup = (LinearLayout) rootView.findViewById(AppResources.ViewIdResources.ll_group); //持仓
        final LinearLayout llGdGroup = (LinearLayout) rootView.findViewById(AppResources.ViewIdResources.ll_sub_gd_group);
        final LinearLayout llDlGroup = (LinearLayout) rootView.findViewById(AppResources.ViewIdResources.ll_sub_dl_group);
        // Exactly one of the three header groups ends up visible. For example, childType 5 shows
        // ll_sub_gd_group and hides the other two.
        if (childType == 100) { //持仓
            llGroup.setVisibility(View.VISIBLE);
            llGdGroup.setVisibility(View.GONE);
            llDlGroup.setVisibility(View.GONE);
        } else if (childType == 7 || childType == 5) {
            llGdGroup.setVisibility(View.VISIBLE);
            llGroup.setVisibility(View.GONE);
            llDlGroup.setVisibility(View.GONE);
        } else if (childType == 3) {
            llDlGroup.setVisibility(View.VISIBLE);
            llGdGroup.setVisibility(View.GONE);
            llGroup.setVisibility(View.GONE);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void initData() {
        // Falls back to an empty string when the argument is absent. Tapping a position later
        // replaces it with that row's hyName.
        hyName = getArguments().getString("hyname", "");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing is queried before the trade login flag is set, or while the fragment is hidden.
        if (!app.isGpLogin || isHidden()) return;
        if (childType == 100) { //持仓
            // Sets the shared static mode to 0, so the position query goes out with retryCount 0.
            mode = 0;
            queryHoldings();
        } else {
            // Types 3, 5 and 7 go through queryByType. Replies tagged arg1 7, 5 or 3 are then
            // handed to showDeals.
            queryHoldingsByType(childType);
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        DebugLog.logError(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            // Both -100 and 102 end in an error dialog. -100 casts msg.obj to String directly,
            // while 102 shows the dialog only when the payload is a String.
            case -100:
                String error = (String) msg.obj;
                showErrorDialog(error);
                break;


            case 100:
                // arg1 10 carries position rows. Each row is read by fixed column index into a
                // fresh AccountSummary.
                if (msg.arg1 == 10) {
                    // 股票持仓处理收到的数据
                    if (msg.obj instanceof RecordTable) {
                        RecordTable packet = (RecordTable) msg.obj;
                        // Stops when the fragment is detached, because showHoldings needs the
                        // activity to build its adapter. In that case app.lstStock keeps its
                        // previous value.
                        if (getActivity() == null) return;
                        int res = packet.getRowCount();
                        List<AccountSummary> acs = new ArrayList<>();
                        for (int i = 0; i < res; i++) {
                            AccountSummary ac = new AccountSummary();
                            // moveToRow must come before the getters, since they read from the
                            // current row.
                            packet.moveToRow(i);

                            ac.tag1 = packet.getString(1);

                            ac.name = packet.getString(9);

                            ac.usable = packet.getInt(37);

                            ac.floatProfit1 = packet.getString(24);
                            ac.tag23 = packet.getString(23);
                            ac.market = packet.getInt(7);
                            ac.code = packet.getString(8);



                            ac.hyName = packet.getString(25);
                            ac.type = packet.getString(26);
                            ac.type1 = packet.getString(39);
                            ac.floatProfit = packet.getString(34);
                            ac.usable1 = packet.getInt(22);



                            acs.add(ac);
                        }

                        // Kept on the shared application object as well as shown here.
                        app.lstStock = acs;
                        // app.lstStock is replaced even by an empty reply, and the list is rebuilt
                        // from it every time, so an empty reply clears the previous rows.
                        showHoldings(app.lstStock);
                    }

                } else if (msg.arg1 == 7 || msg.arg1 == 5 || msg.arg1 == 3) {
                    // Types 7, 5 and 3 share one parser. showDeals then picks the row layout from
                    // childType, not from arg1.
                    if (msg.obj instanceof RecordTable) {
                        RecordTable packet = (RecordTable) msg.obj;
                        showDeals(packet);
                    }
                } else if (msg.arg1 == 28) { // 撤单成功的应答
                    if (msg.obj instanceof RecordTable) {
                        RecordTable packet = (RecordTable) msg.obj;
                        Log.d(TAG, "handlerRecvMsg: mdbf = " + packet);
                    }
                    // The toast appears whether or not the payload is a RecordTable.
                    Toast.makeText(context, "撤单成功", Toast.LENGTH_LONG).show();
                    //在此要重新检索当前挂单信息
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            queryHoldingsByType(7);
                        }
                    }, 1000);
                }
                break;
            case 102:
                if (msg.obj instanceof String) {
                    String resFailed = (String) msg.obj;
                    showErrorDialog(resFailed);
                }
                break;
        }
    }

    /**
     * 查询股票持仓
     */
    private void queryHoldings() {
        // The handler is set before the request so the reply reaches this fragment's
        // handleMessage2. The login credentials come from app.gpAccountInfo, and retryCount
        // carries the static mode.
        DebugLog.logInfo(TAG, "[146,10] 查询股票持仓");
        app.mTradegpNet.setHandler(handler);
        TransferInfo i = new TransferInfo();
        i.token = app.gpAccountInfo.basicInfo.fundAccount;
        i.sessionId = app.gpAccountInfo.basicInfo.tradePassword;
        // 从第 0 条开始，每次 50 条
        i.requestType = 0;
        i.retryCount = SubPositionFragment.mode;
        i.requestId = 50;
        app.mTradegpNet.queryPositions(i);
    }

    private void queryHoldingsByType(int queryType) {
        // Same handler and credential setup as queryHoldings, but the caller's type decides what
        // queryByType fetches.
        app.mTradegpNet.setHandler(handler);
        AccountSummary i = new AccountSummary();
        i.token = app.gpAccountInfo.basicInfo.fundAccount;
        i.sessionId = app.gpAccountInfo.basicInfo.tradePassword;
        app.mTradegpNet.queryByType(i, queryType);
    }

    /**
     * 显示股票持仓
     */
    public void showHoldings(List<AccountSummary> acs) {
        // Rebuilds from scratch. It clears positions and the selection, then copies each
        // AccountSummary field by field into a new PositionInfo. A new adapter is created on each
        // call, so the adapter field always belongs to the latest rebuild.
        positions.clear();
        selectedIndex = -1;
        for (int j = 0; j < acs.size(); j++) {
            PositionInfo item = new PositionInfo();
            item.name = acs.get(j).name;
            item.hyName = acs.get(j).hyName;
            item.type = acs.get(j).type;
            item.type1 = acs.get(j).type1;
            item.usable = acs.get(j).usable;
            item.usable1 = acs.get(j).usable1;
            item.floatProfit1 = acs.get(j).floatProfit1;
            item.floatProfit = acs.get(j).floatProfit;
            item.code = acs.get(j).code;

            item.market = acs.get(j).market;
            positions.add(item);
        }
        adapter = new MultiItemAdapter<PositionInfo>(getActivity(), AppResources.LayoutResources.ql_item_listview_sub_position, positions) {
            @Override
            public void convert(AdapterViewHolder holder, PositionInfo entity) {
                holder.setText2(AppResources.ViewIdResources.tv_name, entity.name);
                holder.setText2(AppResources.ViewIdResources.tv_name1, entity.hyName);
                holder.setText2(AppResources.ViewIdResources.tv_type, entity.type);
                holder.setText2(AppResources.ViewIdResources. tv_type1, entity.type1);
                holder.setText2(AppResources.ViewIdResources.tv_use, entity.usable + "");
                holder.setText2(AppResources.ViewIdResources.tv_use1, entity.usable1 + "");
                holder.setText2(AppResources.ViewIdResources.tv_fdyk, entity.floatProfit);
                holder.setText2(AppResources.ViewIdResources.tv_fdyk1, entity.floatProfit1);
                // The selected row gets a red background and the others get the skin's page
                // colour. This is how the selection set by PositionClickListener becomes visible.
                holder.findView(AppResources.ViewIdResources.ll_group).setBackgroundColor(entity.selected ? Color.RED : cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_page_bg));
                // The listener captures the holder's position at bind time. PositionClickListener
                // indexes positions with it, so it must match the row's index in that list.
                holder.findView(AppResources.ViewIdResources.ll_group).setOnClickListener(new PositionClickListener(holder.getPosition()));
            }
        };
        listView.setAdapter(adapter);
    }



    /**
     * deals is cleared even when the fragment is detached and the method returns early.
     */
    public void showDeals(RecordTable packet) {
        deals.clear();
        if (getActivity() == null) {
            return;
        }
        int res = packet.getRowCount();
        for (int i = 0; i < res; i++) {
            packet.moveToRow(i);
            QueryItem summary = new QueryItem();

            // Columns are read by fixed index. Column 35 is stored twice, in tag35 and tag35Copy.
            summary.tag26 = packet.getString(26);
            summary.tag33 = packet.getString(33);
            summary.entrustPrice = packet.getString(39);
            summary.entrustQty = packet.getString(38);
            summary.tag36 = packet.getString(36);

            summary.tag46 = packet.getString(46);
            summary.tag43 = packet.getString(43);

            summary.tag42 = packet.getString(42);

            summary.tag69 = packet.getString(69);

            summary.tag25 = packet.getString(25);
            summary.tag23 = packet.getString(23);
            summary.tag24 = packet.getString(24);

            summary.tag35 = packet.getString(35);
            summary.entrustStatus = packet.getString(41);
            summary.tag22 = packet.getString(22);
            summary.entrustType = packet.getString(21);

            summary.shareholderAccount = packet.getString(5);
            summary.market = packet.getInt(7);
            summary.entrustNo = packet.getString(10);
            summary.stockCode = packet.getString(8);
            summary.stockName = packet.getString(9);


            summary.tag35Copy = packet.getString(35);

            deals.add(summary);
        }

        // Each case builds a new adapter over the shared deals list. Any other childType leaves
        // the list's current adapter in place.
        switch (childType) {
            case 3:
                MultiItemAdapter<QueryItem> adapterCC = new MultiItemAdapter<QueryItem>(getActivity(), AppResources.LayoutResources.ql_item_listview_sub_position_deal_cc, deals) {
                    @Override
                    public void convert(AdapterViewHolder holder, QueryItem entity) {
                        holder.setText2(AppResources.ViewIdResources.tv_dl_name, entity.stockName); // 名称

                        holder.setText2(AppResources.ViewIdResources.tv_dl_name1, entity.tag25);
                        holder.setText2(AppResources.ViewIdResources.tv_dl_type, entity.tag23);
                        // Cells with no matching column are set to an empty string.
                        holder.setText2(AppResources.ViewIdResources. tv_dl_type1, "");
                        holder.setText2(AppResources.ViewIdResources.tv_dl_use, entity.tag22);
                        holder.setText2(AppResources.ViewIdResources.tv_dl_use1, "");
                        holder.setText2(AppResources.ViewIdResources.tv_dl_fdyk, entity.entrustType);
                        holder.setText2(AppResources.ViewIdResources.tv_dl_fdyk1, entity.tag24);
                    }
                };
                listView.setAdapter(adapterCC);
                break;
            case 5:
                MultiItemAdapter<QueryItem> adapterWT = new MultiItemAdapter<QueryItem>(getActivity(), AppResources.LayoutResources.ql_item_listview_sub_position_wutuo, deals) {
                    @Override
                    public void convert(AdapterViewHolder holder, QueryItem entity) {
                        holder.setText2(AppResources.ViewIdResources.tv_gd_name, entity.stockName); // 名称

                        holder.setText2(AppResources.ViewIdResources. tv_gd_name1, entity.tag36);
                        holder.setText2(AppResources.ViewIdResources.tv_gd_type, entity.entrustPrice);
                        holder.setText2(AppResources.ViewIdResources.tv_gd_type1, "");
                        holder.setText2(AppResources.ViewIdResources.tv_gd_use, entity.entrustQty);
                        holder.setText2(AppResources.ViewIdResources.tv_gd_use1, entity.tag22);
                        holder.setText2(AppResources.ViewIdResources.tv_gd_fdyk, entity.entrustType);
                        holder.setText2(AppResources.ViewIdResources.tv_gd_fdyk1, entity.entrustStatus);
                    }
                };
                listView.setAdapter(adapterWT);
                break;
            case 7: //撤单
                MultiItemAdapter<QueryItem> adapterCD = new MultiItemAdapter<QueryItem>(getActivity(), AppResources.LayoutResources.ql_item_listview_sub_position_chedan, deals) {
                    @Override
                    public void convert(AdapterViewHolder holder, final QueryItem entity) {
                        holder.setText2(AppResources.ViewIdResources.tv_gd_name, entity.stockName); // 名称

                        holder.setText2(AppResources.ViewIdResources.tv_gd_name1, entity.tag36);
                        holder.setText2(AppResources.ViewIdResources.tv_gd_type, entity.entrustPrice);
                        holder.setText2(AppResources.ViewIdResources. tv_gd_type1, "");
                        holder.setText2(AppResources.ViewIdResources.tv_gd_use, entity.entrustQty);
                        holder.setText2(AppResources.ViewIdResources.tv_gd_use1, entity.tag22);
                        holder.setText2(AppResources.ViewIdResources.tv_gd_fdyk, entity.entrustType);
                        holder.setText2(AppResources.ViewIdResources.tv_gd_fdyk1, entity.entrustStatus);
                        // Only type 7 rows get a click listener. It carries the bound QueryItem,
                        // whose fields fill both the dialog and the cancel order.
                        holder.findView(AppResources.ViewIdResources.ll_sub_gd_group).setOnClickListener(new CancelClickListener(holder.getPosition(), entity));
                    }
                };
                listView.setAdapter(adapterCD);
                break;
        }
    }

    /**
     * 处理持仓的点击事件
     */
    private class PositionClickListener implements View.OnClickListener {

        /**
         * Index in positions, captured when the row was bound.
         */
        private final int position;

        public PositionClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Tapping the row that is already selected does nothing, so its quote is not reloaded.
            if (selectedIndex == position) { // 重复点击
                return;
            }
            PositionInfo curinfo = positions.get(position);
            // 判断是否已经是自选
            boolean isAlreadyZx = false;
            // Linear scan of the watchlist by stock code. TextUtils.equals also counts two null
            // codes as a match.
            for (OrderStatusInfo item : app.mZxStockInfos) {
                if (TextUtils.equals(item.stockCode, curinfo.code)) {
                    isAlreadyZx = true;
                    break;
                }
            }
            // The side menu's self-selected state is updated only when the host is SubMainActivity
            // and its right menu exists.
            if (getActivity() instanceof SubMainActivity) {
                SubMainActivity mSubActivity = (SubMainActivity) getActivity();
                if (mSubActivity != null && mSubActivity.menuRightFragment != null) {
                    mSubActivity.menuRightFragment.setSelfSelected(isAlreadyZx);
                }
            }
            DebugLog.logError("curinfo:", curinfo.code + "," + curinfo.market);
            // refreshOnQuery is cleared before loadQuote, and keepPriceText is cleared at the end.
            // The int market is narrowed to a byte, so a market of 300 would arrive as 44.
            subjectFragment.refreshOnQuery = false;
            subjectFragment.loadQuote(curinfo.code, (byte) curinfo.market);
            // The new row is marked before the previous one is unmarked, and with selectedIndex -1
            // there is nothing to unmark. For example, tapping row 2 after row 0 selects row 2,
            // clears row 0 and sets selectedIndex to 2.
            curinfo.selected = true;
            hyName = curinfo.hyName;
            if (selectedIndex != -1) {
                positions.get(selectedIndex).selected = false;
            }
            selectedIndex = position;
            // replaceAll gets the same positions list the adapter was built on. Redrawing the rows
            // moves the red highlight.
            adapter.replaceAll(positions);
            subjectFragment.keepPriceText = false;
        }
    }

    private class CancelClickListener implements View.OnClickListener {

        private final int position;
        private final QueryItem item;

        public CancelClickListener(int position, QueryItem item) {
            this.position = position;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            showCancelDialog(item);
        }
    }


    /**
     * Builds the dialog text as label and value lines from the account and the row. Nothing is
     * sent unless the user confirms, which calls submitCancelOrder.
     */
    private void showCancelDialog(final QueryItem item) {
        List<String> data2 = new ArrayList<>();
        Bundle bundle = new Bundle();
        bundle.putString("order_name", "委托撤单");
        data2.add("资金账号：" + app.gpAccountInfo.basicInfo.fundAccount);
        data2.add("股东账号：" + item.shareholderAccount);
        data2.add("委托编号：" + item.entrustNo);
        data2.add("委托状态：" + item.entrustStatus);
        data2.add("证券代码：" + item.stockCode);
        data2.add("证券名称：" + item.stockName);
        data2.add("委托类别：" + item.entrustType);
        data2.add("委托价格：" + item.entrustPrice);
        data2.add("委托数量：" + item.entrustQty);
        // The cast holds because data2 was created as an ArrayList.
        bundle.putStringArrayList("order_content", (ArrayList<String>) data2);
        final OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(bundle);
        dialog.setListener(new OrderConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                submitCancelOrder(item);
            }
        });
        dialog.show(getFragmentManager(), "entrustConfirmDialog");
    }

    /**
     * The handler is set first so the reply reaches this fragment's handleMessage2. The order
     * carries the row's shareholder account and market, with the entrust number in extraInfo1 and
     * tag35 in extraInfo2.
     */
    private void submitCancelOrder(QueryItem item) {
        DebugLog.logInfo(TAG, "[146,10] 查询股票持仓");
        app.mTradegpNet.setHandler(handler);
        OrderInfo mOrderInfo = new OrderInfo();
        mOrderInfo.fundAccount = app.gpAccountInfo.basicInfo.fundAccount;
        mOrderInfo.tradePassword = app.gpAccountInfo.basicInfo.tradePassword;

        mOrderInfo.shareholderAccount = item.shareholderAccount;
        mOrderInfo.marketCode = item.market;
        mOrderInfo.extraInfo1 = item.entrustNo;
        mOrderInfo.extraInfo2 = item.tag35;

        DebugLog.logInfo(TAG, "下单bean：" + mOrderInfo.shareholderAccount + "," + mOrderInfo.marketCode + "," + mOrderInfo.extraInfo1 + "," + mOrderInfo.extraInfo2);
        app.mTradegpNet.sendOrder(mOrderInfo);
    }
}
