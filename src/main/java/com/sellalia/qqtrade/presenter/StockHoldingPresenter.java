/*
 * Drives a holdings screen. queryHoldings sends a position request using credentials held on the
 * QlMobileApp singleton. The 218 reply is loaded into PositionListLoader, and quote requests for
 * the returned stocks follow. Each arg1 36 quote event then merges quotes into the positions shown
 * by the view. Orders built from the selected position are sent through sendEntrust, split into
 * several orders when the view is in bank-to-fund mode and the quantity exceeds
 * getTransferDirection. pendingCount tracks how many 213 replies remain, and replies are accepted
 * only while QlMobileApp.fromWhereClass still equals this TAG, which the order methods set.
 */
package com.sellalia.qqtrade.presenter;

import android.os.Handler;
import android.text.TextUtils;

import com.sellalia.app.QlMobileApp;
import com.sellalia.bean.OrderInfo;
import com.sellalia.bean.PositionInfo;
import com.sellalia.bean.StatusRequest;
import com.sellalia.bean.StockInfo;
import com.sellalia.event.TextHolder;
import com.sellalia.event.TradeEvent;
import com.sellalia.protocol.QuoteRequests;
import com.sellalia.protocol.RecordTable;
import com.sellalia.qqtrade.message.StringHolder;
import com.sellalia.qqtrade.order.PositionListLoader;
import com.sellalia.qqtrade.view.BankTradeView;
import com.sellalia.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StockHoldingPresenter {

    private static final String TAG = StockHoldingPresenter.class.getSimpleName();
    private final BankTradeView view;
    private final PositionListLoader model;

    /**
     * Number of 213 replies still expected from the last order batch. The order methods set it
     * before sending, and each matching 213 reply decrements it. It starts at 1, so one reply
     * completes a single order.
     */
    private int pendingCount = 1;

    public StockHoldingPresenter(BankTradeView view) {
        this.view = view;
        model = new PositionListLoader();
    }

    public void refreshView() {
        view.setDescriptions(model.loadColumnLabels());
        view.setFieldKeys(model.getFieldKeys());
    }

    /**
     * The TextHolder path calls this with false, so a refresh triggered from elsewhere does not
     * show the loading indicator.
     */
    public void queryHoldings(boolean isShowLoading) {
        DebugLog.logInfo(TAG, "[146,218] 个股持仓查询");
        if (isShowLoading) {
            view.showLoading();
        }
        QlMobileApp application = QlMobileApp.getInstance();
        StatusRequest request = new StatusRequest();
        // Credentials are read from the application singleton, so qqAccountInfo must already be
        // filled in before a query.
        request.fundAccount = application.qqAccountInfo.basicInfo.fundAccount;
        request.tradePassword = application.qqAccountInfo.basicInfo.tradePassword;
        application.mTradeqqNet.requestPositions(request);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TradeEvent tradeEvent) {

        // event回调
        int type = tradeEvent.getType();
        int mainType = tradeEvent.getWhat();
        int childType = tradeEvent.getArg1();
        DebugLog.logInfo(TAG, "onEvent--->type:" + type + "--->[" + mainType + "," + childType + "]");
        switch (type) {
            case 0:
                switch (mainType) {
                    // For these what codes with arg1 36, the positions already held by the model
                    // are redisplayed without applying new quotes. Only what 100 applies the quote
                    // list carried in the event.
                    case -100:
                    case 102:
                    case 106:
                        if (childType == 36) {
                            view.hideLoading();
                            List<PositionInfo> positions = model.getPositions();
                            view.showBanks(positions);
                        }
                        break;
                    case 100:
                        if (childType == 36) {
                            view.hideLoading();
                            // The payload is cast unchecked to a StockInfo list and merged into
                            // the loaded positions by applyQuotes.
                            List<StockInfo> stocks = (List<StockInfo>)tradeEvent.getData();
                            List<PositionInfo> positions = model.applyQuotes(stocks);
                            view.showBanks(positions);
                        }
                        break;
                }
                break;
            case 1:
                switch (mainType) {
                    case 100:
                        switch (childType) {
                            case 218:  // 查询个股持仓成功
                                Object data = tradeEvent.getData();
                                if (data instanceof RecordTable) {
                                    List<StockInfo> stocks = model.loadPositions((RecordTable) data);
                                    // Quotes are requested only for stocks loaded from this reply.
                                    // Their arrival comes back as a type 0, arg1 36 event.
                                    subscribeQuotes(stocks);
                                }
                                // This runs even when the 218 data is not a RecordTable, so the
                                // selected index is refreshed either way.
                                view.setBankIndex(model.getSelectedIndex());
                                break;
                            case 213:
                                // Replies are counted only when this presenter placed the last
                                // order. For example, a batch of 3 orders sets pendingCount to 3,
                                // and only the third reply shows its payload as the balance and
                                // resets the views.
                                if (TextUtils.equals(QlMobileApp.fromWhereClass, TAG)) {
                                    pendingCount--;
                                    if (pendingCount == 0) {
                                        String value = (String) tradeEvent.getData();
                                        view.showBankBalance(value);
                                        view.resetViews();
                                    }
                                }
                                break;
                        }
                        break;
                    case 102:
                        // A String failure payload is shown and the views are reset. pendingCount
                        // is left unchanged here.
                        if (TextUtils.equals(QlMobileApp.fromWhereClass, TAG)) {
                            Object fyi = tradeEvent.getData();
                            if (fyi instanceof String) {
                                view.showTransferSerial((String) fyi);
                                view.resetViews();
                            }
                        }
                        break;
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StringHolder holder) {
        // The holder's value filters the model's positions. The filtered list and the model's
        // selected index are then pushed back to the view.
        String bankName = holder.getValue();
        List<PositionInfo> list = model.applyFilter(bankName);
        view.showBanks(list);
        view.setBankIndex(model.getSelectedIndex());
    }

    private void subscribeQuotes(List<StockInfo> list) {
        QlMobileApp application = QlMobileApp.getInstance();
        // The quote handler is cleared before the request. The five integers are passed unchanged
        // as the requested type list.
        application.mHqNet.setHandler(null);
        List<Integer> types = new ArrayList<>();
        types.add(19);
        types.add(5);
        types.add(72);
        types.add(73);
        types.add(163);
        QuoteRequests.requestCmd36(application.mHqNet, list, types);
    }

    /**
     * The string from view.getBankCode goes into placeOrder's contractCode parameter, which
     * becomes the order's entrustPrice.
     */
    public void submitBuy() {
        view.showQueryButton();
        PositionInfo bankInfo = view.getSelectedBank();
        String contractCode = view.getBankCode();
        placeOrder(bankInfo, contractCode);
    }

    public void submitSell() {
        view.showQueryButton();
        PositionInfo bankInfo = view.getSelectedBank();
        String contractCode = view.getBankCode();
        // Sell uses openCloseFlag 2. submitAllSell uses flag 1 and first sets stopFlag to 0.
        placeOrderWithFlag(bankInfo, contractCode, 2);
    }

    public void submitAllSell() {
        PositionInfo bankInfo = view.getSelectedBank();
        String contractCode = view.getBankCode();
        // This changes the PositionInfo object returned by the view, so the zero stays on that
        // object after the order is sent.
        bankInfo.stopFlag = 0;
        placeOrderWithFlag(bankInfo, contractCode, 1);
    }

    public void register() {
        // 注册事件
        EventBus.getDefault().register(this);
    }

    public void unregister() {
        // 注销事件
        EventBus.getDefault().unregister(this);
    }

    private void placeOrder(PositionInfo bankInfo, String contractCode) {
        QlMobileApp application = QlMobileApp.getInstance();
        // fromWhereClass is set to TAG so that the 213 and 102 replies handled in onEvent are
        // treated as this presenter's own.
        application.mTradeqqNet.setHandler((Handler) null);
        application.fromWhereClass = TAG;

        OrderInfo info = new OrderInfo();
        info.fundAccount = application.qqAccountInfo.basicInfo.fundAccount;
        info.tradePassword = application.qqAccountInfo.basicInfo.tradePassword;
        info.shareholderAccount = bankInfo.shareholderAccount;
        info.contractCode = bankInfo.contractCode;
        info.marketCode = bankInfo.marketCode;
        info.openCloseFlag = 2;
        info.stopFlag = bankInfo.stopFlag;  // 备兑标志
        // Any buySellType other than 0 is sent as 1, while 0 becomes 2. openCloseFlag is fixed at
        // 2 in this path.
        info.buySellType = bankInfo.buySellType == 0 ? 2 : 1;   // 买卖标志
        info.entrustPrice = contractCode;    // 委托价格
        info.priceType = 1;  // 委托类型

        // 开始下单，数量超过单笔上限时分批提交
        int bankType = view.getBankType();
        // Splitting happens only in bank-to-fund mode when the quantity exceeds the limit. For
        // example, 250 with a limit of 100 gives quotient 2 and remainder 50, so 3 orders of 100,
        // 100 and 50 are sent. A quantity of 300 gives 3 orders of 100 each.
        if (view.isBankToFund() && bankType > view.getTransferDirection()) {
            int quotient = bankType / view.getTransferDirection();
            int pendingTransfer = bankType % view.getTransferDirection() > 0 ? quotient + 1 : quotient;
            pendingCount = pendingTransfer;
            for (int i = 1; i <= pendingTransfer; i++) {
                info.entrustQuantity = view.getTransferDirection();
                if (i == pendingTransfer && bankType % view.getTransferDirection() != 0) {
                    info.entrustQuantity = bankType % view.getTransferDirection();
                }
                // The same OrderInfo instance goes to every sendEntrust call, and only
                // entrustQuantity changes between calls.
                application.mTradeqqNet.sendEntrust(info);
            }
        } else {
            // Quantities at or below the limit, or any quantity outside bank-to-fund mode, go out
            // as one order.
            info.entrustQuantity = bankType;
            pendingCount = 1;
            application.mTradeqqNet.sendEntrust(info);
        }
    }

    private void placeOrderWithFlag(PositionInfo bankInfo, String e_price, int openFlag) {
        QlMobileApp application = QlMobileApp.getInstance();
        application.mTradeqqNet.setHandler((Handler) null);
        application.fromWhereClass = TAG;
        OrderInfo info = new OrderInfo();
        info.fundAccount = application.qqAccountInfo.basicInfo.fundAccount;
        info.tradePassword = application.qqAccountInfo.basicInfo.tradePassword;
        info.shareholderAccount = bankInfo.shareholderAccount;
        info.contractCode = bankInfo.contractCode;
        info.marketCode = bankInfo.marketCode;
        info.openCloseFlag = openFlag;   // 开平标志
        // Values 1 and 2 both map to 1, and 0 maps to 2. Any other value leaves buySellType as
        // OrderInfo initialises it.
        if (bankInfo.buySellType == 0) {        //买卖标志
            info.buySellType = 2;
        } else if (bankInfo.buySellType == 1) {
            info.buySellType = 1;
        } else if (bankInfo.buySellType == 2) {
            info.buySellType = 1;
        }
        DebugLog.logDebug(TAG, "backhand_213: mmlb = " + info.buySellType +
                " type = " + bankInfo.buySellType + " kpcflag = " + openFlag +
                " bdflag = " + bankInfo.stopFlag);
        info.entrustPrice = e_price;
        info.stopFlag = bankInfo.stopFlag;  // 备兑标志
        info.priceType = 1;    // 委托类型
        int num = 0;
        // A quantity with a decimal point is parsed as float and truncated, so "150.0" becomes
        // 150. Otherwise Integer.parseInt is used, which throws NumberFormatException on
        // non-integer text.
        if (bankInfo.quantity.contains(".")) {
            num = (int) Float.parseFloat(bankInfo.quantity);
        } else {
            num = Integer.parseInt(bankInfo.quantity);
        }
        // 开始下单，数量超过单笔上限时分批提交
        if (view.isBankToFund() && num > view.getTransferDirection()) {
            int quotient = num / view.getTransferDirection();
            int pendingTransfer = num % view.getTransferDirection() > 0 ? quotient + 1 : quotient;
            pendingCount = pendingTransfer;
            for (int i = 1; i <= pendingTransfer; i++) {
                info.entrustQuantity = view.getTransferDirection();
                if (i == pendingTransfer && num % view.getTransferDirection() != 0) {
                    info.entrustQuantity = num % view.getTransferDirection();
                }
                application.mTradeqqNet.sendEntrust(info);
            }
        } else {
            info.entrustQuantity = num;
            pendingCount = 1;
            application.mTradeqqNet.sendEntrust(info);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TextHolder event) {
        // TradeOrderPresenter posts this text after its 217 reply, so holdings are re-queried here
        // without a loading indicator.
        if (event.getText().equals("POSITIONFRAGMENT_218")) {
            queryHoldings(false);
        }
    }

}
