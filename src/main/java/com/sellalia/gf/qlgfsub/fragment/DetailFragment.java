/*
 * Shows a tick-by-tick list for the contract stored as JSON under "hyinfo", fetched in two steps.
 * sendQueryRequest sends command 14 tagged -14 with deliveryDays set to 50. That reply comes back
 * through onEvent and handleMessage2, is kept in detailItems, and triggers requestHistory, which
 * asks for the contract quote (command 10, tag 99). The quote reply drives updateDetails, which
 * turns the stored increments into absolute values and binds them to the list, so it needs
 * detailItems filled first and returns early otherwise. isPositionView, set in initData from the
 * stored direction, switches both the headers and each row between two column sets.
 */
package com.sellalia.gf.qlgfsub.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.AppResources;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.adapter.MultiItemAdapter;
import com.sellalia.bean.CellValue;
import com.sellalia.bean.DeliveryInfo;
import com.sellalia.bean.OrderStatusInfo;
import com.sellalia.bean.QuoteSnapshot;
import com.sellalia.bean.StockInfo;
import com.sellalia.bean.StockPriceBlock;
import com.sellalia.event.TradeEvent;
import com.sellalia.fragment.BaseFragment;
import com.sellalia.gf.qlgfsub.QLGFSubMainActivity;
import com.sellalia.protocol.QuoteRequests;
import com.sellalia.utils.AmountFormatter;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.QuoteFormatUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 类描述：逐笔查询
 */

public class DetailFragment extends BaseFragment {

    private static final String TAG = DetailFragment.class.getSimpleName();
    private ListView detailList;
    private TextView tvChange;
    private TextView tvPosition;
    /**
     * Neutral text colour read from the skin manager in initView; used for prices equal to the
     * reference price and for zero or unflagged values.
     */
    private int defaultTextColor;
    private MultiItemAdapter<QuoteSnapshot> adapter;

    private TextView tvHoldType;
    /**
     * sequence and marketTime are copied from the latest tag-99 quote reply in updateDetails;
     * neither is read inside this class.
     */
    public long sequence = 0;
    /**
     * Raw tick records from the last -14 reply, kept unsummed; updateDetails does nothing while
     * this is empty, and clearList empties it.
     */
    private List<QuoteSnapshot> detailItems = new ArrayList<>();
    /**
     * True when the stored contract's orderDirection is 1 or 2; it selects the change and lots
     * columns instead of volume, position difference and action.
     */
    private boolean isPositionView = false;
    public long marketTime;

    public static DetailFragment newInstance() {
        DetailFragment fragment = new DetailFragment();
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(AppResources.LayoutResources.ql_fragment_detail, container, false);
        return rootView;
    }

    @Override
    public void initView() {
        detailList = (ListView) rootView.findViewById(AppResources.ViewIdResources.lv_detail);
        tvChange = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_xl);
        tvPosition = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_cangcha);
        tvHoldType = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_xz);
        defaultTextColor = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main);
    }

    @Override
    public void initData() {
        OrderStatusInfo holdingInfo = getHoldingInfo();
        // A missing or empty "hyinfo" entry gives null here, which leaves the default headers in
        // place.
        isPositionView = holdingInfo != null && (holdingInfo.orderDirection == 1 || holdingInfo.orderDirection == 2);

        if (isPositionView) {
            // The headers are relabelled to match the two columns convert fills in position view;
            // the action header is hidden, and each row hides its own action cell too.
            tvChange.setText("涨跌");
            tvPosition.setText("手数");
            tvHoldType.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        QLGFSubMainActivity mainActivity = (QLGFSubMainActivity) getActivity();
        DebugLog.logDebug(TAG, "checkId:" + mainActivity.checkId);
        // The list is emptied on every resume so rows from an earlier contract are not shown while
        // the new request is pending; a request goes out only when the activity's checkId is 0 and
        // this fragment is not hidden.
        clearList();
        if (mainActivity.checkId == 0 && !isHidden()) {
            sendQueryRequest(getHoldingInfo());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // Visibility can be reported before the fragment is attached; this return also skips
            // the super call.
            if (getActivity() == null) {
                return;
            }
            QLGFSubMainActivity mainActivity = (QLGFSubMainActivity) getActivity();
            DebugLog.logDebug(TAG, "setUserVisibleHint=checkId:" + mainActivity.checkId);
            // This adds a drawer check on top of the checkId and hidden checks used in onResume.
            if (mainActivity.checkId == 0 && !mainActivity.drawerOpen && !isHidden()) {
                sendQueryRequest(getHoldingInfo());
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void handleMessage2(Message msg) {
        DebugLog.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);

        switch (msg.what) {
            // what 100 carries replies: arg1 14 is the tick list and arg1 10 is the quote.
            case 100:
                if (msg.arg1 == 14) {
                    if (msg.obj instanceof StockPriceBlock) {
                        StockPriceBlock stockInfo = (StockPriceBlock) msg.obj;
                        // Only the reply tagged -14, the tag sendQueryRequest uses, is taken; the
                        // quote request comes after it so that updateDetails finds detailItems
                        // filled.
                        if (stockInfo.blockType == -14) {
                            detailItems = stockInfo.snapshots;
                            requestHistory();
                        }
                    }
                } else if (msg.arg1 == 10) {
                    StockInfo stockInfo = (StockInfo) msg.obj;
                    // Tag 99 matches the one requestHistory sends, so quotes for other requests
                    // are ignored.
                    if (((StockInfo) msg.obj).requestType == 99) {
                        updateDetails(stockInfo);
                    }
                }
                break;
            // what 101 with a tag-99 quote reruns the tick query for that reply's code and market.
            // The market is put in orderDirection because sendQueryRequest reads that field as the
            // market code.
            case 101:
                if (msg.arg1 == 10) {
                    if (msg.obj instanceof StockInfo) {
                        StockInfo stockInfo = (StockInfo) msg.obj;
                        if (((StockInfo) msg.obj).requestType == 99) {
                            OrderStatusInfo zcInfo = new OrderStatusInfo();
                            zcInfo.stockCode = stockInfo.code;
                            zcInfo.orderDirection = stockInfo.market;
                            sendQueryRequest(zcInfo);
                        }
                    }
                }
                break;
        }
    }

    // 请求合约行情
    private void requestHistory() {
        OrderStatusInfo holdingInfo = getHoldingInfo();
        // Reads the stored contract again; its orderDirection is sent as the market code, as in
        // sendQueryRequest.
        QuoteRequests.requestCmd10Type(app.mHqNet, holdingInfo.orderDirection, holdingInfo.stockCode, 99);
    }

    // 逐笔查询请求
    private void sendQueryRequest(OrderStatusInfo zcInfo) {
        // Null means no contract is stored, so nothing is sent.
        if (zcInfo == null) {
            return;
        }
        DeliveryInfo deliveryInfo = new DeliveryInfo();
        deliveryInfo.codeName = zcInfo.stockCode;
        // orderDirection is sent as the market code.
        deliveryInfo.marketCode = zcInfo.orderDirection;
        deliveryInfo.deliveryDays = 50;
        QuoteRequests.requestCmd14Type(app.mHqNet, deliveryInfo, -14);
    }

    private void updateDetails(final StockInfo info) {
        if (detailItems == null || detailItems.size() == 0) {
            return;
        }
        sequence = info.sequence;
        marketTime = info.marketTime;
        ArrayList<QuoteSnapshot> items = new ArrayList<>();

        // Sums are written into copies so detailItems keeps the increments; each later tag-99
        // reply re-sums from them instead of adding onto already summed values.
        for (QuoteSnapshot quoteSnapshot : detailItems) {
            items.add(quoteSnapshot.copy());
        }

        // 增量数据累加为实际值
        int totalHeight = 0;
        int totalTurnover = 0;
        // price (shown as time) and preClosePrice (shown as price) become running totals:
        // increments 100, 2, -3 give 100, 102, 99. highPrice is then the change from
        // info.preClose, so with preClose 100 the rows get 0, 2, -1. turnover is totalVolume
        // divided by the contract unit, for example 500 / 100 gives 5.
        for (QuoteSnapshot item : items) {
            totalHeight = totalHeight + item.price;
            totalTurnover = totalTurnover + item.preClosePrice;
            item.price = totalHeight;
            item.preClosePrice = totalTurnover;
            item.highPrice = totalTurnover - info.preClose;
            item.turnover = item.totalVolume / info.contractUnit.shortValue();
        }

         // A new adapter is built on every update rather than refreshing the old one; clearList
         // later empties it through this field.
         adapter= new MultiItemAdapter<QuoteSnapshot>(context, AppResources.LayoutResources.ql_item_listview_qq_detail, items) {
            @Override
            public void convert(AdapterViewHolder holder, QuoteSnapshot item) {
                // 时间
                String timeFormat;
                // suspended picks which formatter reads the summed time value.
                if (item.suspended) {
                    timeFormat = DateUtils.formatDigitTime(item.price);
                } else {
                    timeFormat = DateUtils.formatDuration(item.price);
                }

                holder.setText2(AppResources.ViewIdResources.tv_time, timeFormat);
                TextView timeView = (TextView) holder.findView(AppResources.ViewIdResources.tv_time);

                // 现价
                holder.setText2(AppResources.ViewIdResources.tv_price, DecimalUtils.formatFloatScaled((float) item.preClosePrice, (int) info.decimals, (int) info.decimals));
                TextView aNewPriceView = (TextView) holder.findView(AppResources.ViewIdResources.tv_price);

                // The up or down colour is measured against the previous close in position view
                // and against the previous settlement otherwise; equal prices use the neutral
                // colour.
                int lastPrice;
                if (isPositionView) {
                    lastPrice = info.preClose;
                } else {
                    lastPrice = info.preSettle;
                }
                if (item.preClosePrice > lastPrice) {
                    aNewPriceView.setTextColor(getResources().getColor(AppResources.ColorResources.ql_price_up));
                } else if (item.preClosePrice < lastPrice) {
                    aNewPriceView.setTextColor(getResources().getColor(AppResources.ColorResources.ql_price_down));
                } else {
                    aNewPriceView.setTextColor(defaultTextColor);
                }

                if (isPositionView) {
                    // 涨跌
                    TextView highPriceView = (TextView) holder.findView(AppResources.ViewIdResources.tv_xl);
                    // The signed change is formatted with info.decimals; the returned CellValue
                    // carries both the text and the colour that is applied below.
                    CellValue cellValue = QuoteFormatUtils.buildSignedValueItem(DetailFragment.this.context, item.highPrice, info.decimals, info.decimals, true);
                    highPriceView.setText(cellValue.displayText);
                    highPriceView.setTextColor(cellValue.value);

                    // 手数
                    holder.setText2(AppResources.ViewIdResources.tv_cangcha, String.valueOf(item.turnover));

                    // The action cell is hidden in each row, matching the header hidden in
                    // initData.
                    holder.findView(AppResources.ViewIdResources.tv_xz).setVisibility(View.GONE);

                } else {

                    // Volume and position difference are both formatted with the contract unit.
                    holder.setText2(AppResources.ViewIdResources.tv_xl, AmountFormatter.format(item.totalVolume, info.contractUnit.shortValue()));
                    TextView volumeView = (TextView) holder.findView(AppResources.ViewIdResources.tv_xl);

                    // 仓差
                    holder.setText2(AppResources.ViewIdResources.tv_cangcha, AmountFormatter.format(item.bidVolume, info.contractUnit.shortValue()));
                    TextView bidView = (TextView) holder.findView(AppResources.ViewIdResources.tv_cangcha);
                    // The sign of the position difference picks the colour: positive is up,
                    // negative is down and zero is neutral.
                    if (item.bidVolume == 0) {
                        bidView.setTextColor(defaultTextColor);
                    } else if (item.bidVolume > 0) {
                        bidView.setTextColor(getResources().getColor(AppResources.ColorResources.ql_price_up));
                    } else {
                        bidView.setTextColor(getResources().getColor(AppResources.ColorResources.ql_price_down));
                    }

                    // 性质
                    holder.setText2(AppResources.ViewIdResources.tv_xz, getActionName(item.marketStatus));
                    TextView markStatusView = (TextView) holder.findView(AppResources.ViewIdResources.tv_xz);

                    // tradeFlag 0 colours volume and action as up, 1 as down, and any other value
                    // neutral.
                    if (item.tradeFlag == 0) {
                        volumeView.setTextColor(getResources().getColor(AppResources.ColorResources.ql_price_up));
                        markStatusView.setTextColor(getResources().getColor(AppResources.ColorResources.ql_price_up));
                    } else if (item.tradeFlag == 1) {
                        volumeView.setTextColor(getResources().getColor(AppResources.ColorResources.ql_price_down));
                        markStatusView.setTextColor(getResources().getColor(AppResources.ColorResources.ql_price_down));
                    } else {
                        volumeView.setTextColor(defaultTextColor);
                        markStatusView.setTextColor(defaultTextColor);
                    }
                }
            }
        };
        detailList.setAdapter(adapter);
        // Scrolls to the last row; any exception from setSelection is ignored.
        try {
            detailList.setSelection(detailItems.size() - 1);
        } catch (Exception e) {
        }
    }

    // 成交性质名称
    private String getActionName(byte action) {
        // Action codes 0 to 11 map to fixed labels; 0 and any other code give the unknown label.
        String actionName = "未知";
        switch (action) {
            case 0:
                actionName = "未知";
                break;
            case 1:
                actionName = "多换";
                break;
            case 2:
                actionName = "多开";
                break;
            case 3:
                actionName = "多平";
                break;
            case 4:
                actionName = "换手";
                break;
            case 5:
                actionName = "开仓";
                break;
            case 6:
                actionName = "空换";
                break;
            case 7:
                actionName = "空开";
                break;
            case 8:
                actionName = "空平";
                break;
            case 9:
                actionName = "平仓";
                break;
            case 10:
                actionName = "双开";
                break;
            case 11:
                actionName = "双平";
                break;
            default:
                actionName = "未知";
                break;
        }
        return actionName;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again the query is resent without the checkId or drawer
        // checks used in onResume and setUserVisibleHint.
        if (!hidden) {
            sendQueryRequest(getHoldingInfo());
        }
    }

    public OrderStatusInfo getHoldingInfo() {
        // The JSON is parsed afresh on each call, so every caller sees the latest stored contract;
        // a missing or empty string gives null.
        String holdingInfoJson = app.spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(holdingInfoJson)) {
            return null;
        }
        OrderStatusInfo holdingInfo = new Gson().fromJson(holdingInfoJson, OrderStatusInfo.class);
        return holdingInfo;
    }

    private void clearList() {
        if (adapter != null) {
            // The adapter is cleared as well as detailItems because the list view still holds the
            // adapter built by the last updateDetails.
            adapter.clear();
        }
        detailItems.clear();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TradeEvent event) {
        int type = event.getType();
        int msgId = event.getWhat();
        int subMsgId = event.getArg1();

        Object obj = event.getData();

        // The event is repacked as a Message so that bus events reach the same handleMessage2
        // path.
        Message message = new Message();
        message.arg1 = event.getArg1();
        message.arg2 = event.getArg1();
        message.obj = obj;
        message.what = msgId;

        DebugLog.logInfo(TAG, "onEvent--->type:" + type + "--->[" + msgId + "," + subMsgId + "]");

        switch (type) {
            case 0:
                // Only type 0 events are handled. Quote replies (10) are forwarded only with main
                // type 145, and tick replies (14) always.
                if (((subMsgId == 10) & (event.getArg2() == 145)) || subMsgId == 14) {
                    handleMessage2(message);
                }
                break;
        }
    }
}
