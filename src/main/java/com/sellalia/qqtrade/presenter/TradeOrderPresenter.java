/*
 * Connects a QueryView to quote requests on mHqNet and to account, openable-quantity and order
 * requests on mTradeqqNet, both reached through the QlMobileApp singleton. Replies arrive as
 * TradeEvent objects handled on the main thread. The querying flag, set when a cmd 10 quote
 * request is sent, decides whether cmd 10 quotes, direct or pushed, reach the view. Order replies
 * are shown only while QlMobileApp.fromWhereClass equals this TAG, which sendOrder sets. A 217
 * reply also posts the TextHolder that makes StockHoldingPresenter re-query holdings.
 */
package com.sellalia.qqtrade.presenter;

import android.text.TextUtils;

import com.sellalia.app.QlMobileApp;
import com.sellalia.bean.ContractOrder;
import com.sellalia.bean.OrderInfo;
import com.sellalia.bean.PositionList;
import com.sellalia.bean.SimpleCode;
import com.sellalia.bean.StockInfo;
import com.sellalia.event.TextHolder;
import com.sellalia.event.TradeEvent;
import com.sellalia.protocol.QuoteRequests;
import com.sellalia.protocol.RecordTable;
import com.sellalia.qqtrade.order.RiskInfoLoader;
import com.sellalia.qqtrade.view.QueryView;
import com.sellalia.utils.DebugLog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TradeOrderPresenter {

    private static final String TAG = TradeOrderPresenter.class.getSimpleName();
    private final QueryView view;
    private final RiskInfoLoader model;

    /**
     * Set by queryQuoteByType. Nothing in this class sets it back to false.
     */
    private boolean querying = false;

    public TradeOrderPresenter(QueryView view) {
        this.view = view;
        model = new RiskInfoLoader();
    }

    public void loadAccounts() {
        // The callback shows rows as soon as the loader produces them. The later 217 reply
        // replaces them with rows built by buildRiskRows.
        model.loadLabels(new RiskInfoLoader.RiskCallback() {
            @Override
            public void onRiskRows(List<String> rows) {
                view.showMoneyInfo(rows);
            }
        });
        model.requestAccount();
    }

    public void queryQuoteByType(int mode, String seriesNo) {
        // A null or empty seriesNo sends nothing and leaves querying unchanged.
        if (!TextUtils.isEmpty(seriesNo)) {
            QlMobileApp application = QlMobileApp.getInstance();
            application.mHqNet.setHandler(null);
            querying = true;
            QuoteRequests.requestCmd10(application.mHqNet, mode, seriesNo);
        }
    }

    public void queryQuoteByCode(String code) {
        QlMobileApp application = QlMobileApp.getInstance();
        // The static queryCodeType is set before the request. Unlike queryQuoteByType, the quote
        // handler is not cleared here.
        QlMobileApp.queryCodeType = 2;
        QuoteRequests.requestCmd11(application.mHqNet, code);
    }

    public void submitOrder(int marketCode, String contractCode, String price) {
        // A null or empty contract code sends no request.
        if (!TextUtils.isEmpty(contractCode)) {
            QlMobileApp application = QlMobileApp.getInstance();
            String fundCode = application.qqAccountInfo.basicInfo.fundAccount;
            application.mTradeqqNet.request(fundCode, marketCode, contractCode, price);
        }
    }

    public void queryPendingOrders() {
        QlMobileApp application = QlMobileApp.getInstance();
        // Each side is queried only when the view returns non-null info. The 21 and 22 codes come
        // back as SimpleCode.marketCode in the 212 reply, where they choose the true or false side
        // of showMaxAmount.
        ContractOrder info = view.getQuMaxAmount(true);
        if (info != null) {
            application.mTradeqqNet.queryOpenable(info, 21);
        }
        info = view.getQuMaxAmount(false);
        if (info != null) {
            application.mTradeqqNet.queryOpenable(info, 22);
        }
    }

    public void sendOrder(OrderInfo orderInfo) {
        QlMobileApp application = QlMobileApp.getInstance();
        // TAG is recorded before sending so the 213 success and 102 failure replies are routed to
        // this view.
        application.fromWhereClass = TAG;
        application.mTradeqqNet.sendEntrust(orderInfo);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TradeEvent tradeEvent) {

        // event回调
        int type = tradeEvent.getType();
        int mainType = tradeEvent.getWhat();
        int cmd = tradeEvent.getArg1();
        Object data = tradeEvent.getData();
        DebugLog.logInfo(TAG, "onEvent--->type:" + type + "--->[" + mainType + "," + cmd + "]");
        switch (type) {
            case 0:
                switch (mainType) {
                    case 100:
                        // Direct (what 100) and pushed (what 101) cmd 10 quotes share
                        // showQuoteInfo. Its first argument tells them apart, false for direct and
                        // true for pushed.
                        if (cmd == 10) {
                            if (data instanceof StockInfo) {
                                if (querying) {
                                    view.showQuoteInfo(false, (StockInfo) data);
                                }
                            }
                        } else if (cmd == 11) {
                            if (data instanceof PositionList) {
                                view.showHq11Info(((PositionList)data).positions);
                            }
                        }
                        break;
                    case 101:     // 行情推送
                        if (cmd == 10) {
                            if (data instanceof StockInfo) {
                                if (querying) {
                                    DebugLog.logError("接收推送");
                                    view.showQuoteInfo(true, (StockInfo) data);
                                }
                            }
                        }
                        break;
                }
                break;
            case 1:
                switch (mainType) {
                    case 100:
                        if (cmd == 217) {
                            DebugLog.logDebug(TAG, "onEvent: 217 = " + data.toString());
                            if (data instanceof RecordTable) {
                                view.showMoneyInfo(model.buildRiskRows((RecordTable) data));
                            }

                            // 触发个股持仓查询
                            EventBus.getDefault().post(new TextHolder("POSITIONFRAGMENT_218"));

                        } else if (cmd == 213 && data instanceof String) {
                            DebugLog.logDebug(TAG, "onEvent: 213 = " + data.toString());
                            if (TextUtils.equals(QlMobileApp.fromWhereClass, TAG)) {
                                view.onOrderSuccess((String) data);
                            }
                        } else if (cmd == 252 && data instanceof RecordTable) {
                            view.showContractInfo((RecordTable)data);
                            DebugLog.logDebug(TAG, "onEvent: 252 = " + data.toString());
                        } else if (cmd == 212 && data instanceof SimpleCode) {
                            SimpleCode code = (SimpleCode) data;
                            if (code != null) {
                                if (code.marketCode == 21) {
                                    DebugLog.logDebug(TAG, "买开:" + code.codeText);
                                    view.showMaxAmount(code.codeText, true);
                                } else if(code.marketCode == 22) {
                                    DebugLog.logDebug(TAG, "卖开:" + code.codeText);
                                    view.showMaxAmount(code.codeText, false);
                                }
                            }
                        }
                        break;
                    case 102:
                        DebugLog.logDebug(TAG, "onEvent: childType = " + cmd + data.toString() + QlMobileApp.fromWhereClass);
                        // Failures are shown only for orders this presenter sent, and only when
                        // the payload is a String.
                        if (TextUtils.equals(QlMobileApp.fromWhereClass, TAG) && data instanceof String) {
                            view.onOrderFailed((String) data);
                        }
                        break;
                }
                break;
        }
    }

    public void register() {
        // 注册事件，只注册一次
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregister() {
        // 注销事件
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
