/*
 * Connects a TransferView to a QqOrderService. Requests pass account info read from the view to
 * the service. Replies come back as TradeEvent objects on the default EventBus, and onEvent reads
 * each one's type, what and arg1 codes. Depending on those codes it either updates the view or
 * asks the service to query or parse orders. Replies reach this presenter only between register
 * and unregister.
 */
package com.sellalia.qqtrade.presenter;

import android.text.TextUtils;

import com.sellalia.bean.LockStock;
import com.sellalia.event.TradeEvent;
import com.sellalia.protocol.RecordTable;
import com.sellalia.qqtrade.order.QqOrderService;
import com.sellalia.qqtrade.view.TransferView;
import com.sellalia.utils.DebugLog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EntrustPresenter {
    private static final String TAG = EntrustPresenter.class.getSimpleName();

    private final QqOrderService model;
    private final TransferView view;

    public EntrustPresenter(TransferView view) {
        this.view = view;
        model = new QqOrderService();
    }

    public void refresh() {
        model.queryAccount();
    }

    public void queryOrders(boolean isSend) {
        // The account info is read from the view at call time, so the service gets whatever the
        // view holds at that moment.
        LockStock info = view.getAccountInfo();
        model.submitOrder(info, isSend);
    }

    public void queryOrdersByCode(String code, boolean isSend) {
        LockStock info = view.getAccountInfo();
        model.submitOrderWithVolume(info, code, isSend);
    }

    public void register() {
        DebugLog.logInfo(TAG, "isRegistered:" + EventBus.getDefault().isRegistered(this));
        EventBus.getDefault().register(this);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread, so every view call below happens there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TradeEvent tradeEvent) {
        int type = tradeEvent.getType();
        int mainType = tradeEvent.getWhat();
        int cmd = tradeEvent.getArg1();
        Object data = tradeEvent.getData();
        DebugLog.logInfo(TAG, "onEvent--->type:" + type + "--->[" + mainType + "," + cmd + "]");
        // Type 1 events carry RecordTable or String payloads keyed by arg1. Type 0 events are
        // handled only for arg1 36.
        if (type == 1) {
            switch (mainType) {
                case 100:
                    switch (cmd) {
                        case 215:
                            if (data instanceof RecordTable) {
                                // Field 22 is shown with its fraction cut off. TextUtils.isEmpty
                                // treats null and "" alike, so both become "0". For example,
                                // "12345.67" becomes "12345" and "0.5" becomes "0".
                                String fieldValue = ((RecordTable)data).getString(22);
                                String dc_ZJYE = TextUtils.isEmpty(fieldValue) ? "0" : fieldValue;
                                if (dc_ZJYE.contains(".")) {
                                    dc_ZJYE = dc_ZJYE.substring(0, dc_ZJYE.indexOf("."));
                                }
                                view.showTip(dc_ZJYE);
                            }
                            break;
                        case 216:
                            if (data instanceof RecordTable) {
                                String fieldValue = ((RecordTable)data).getString(24);
                                String DC_ERROR = fieldValue;
                                view.showMessage(DC_ERROR);
                            }
                            break;
                        case 228:
                            // Unlike the neighbouring cases, data is cast without an instanceof
                            // check before being handed to the model.
                            RecordTable response = (RecordTable)data;
                            model.parseOrderListSwapped(response);
                            break;
                        case 245:
                            if (data instanceof RecordTable) {
                                RecordTable rspPacket = (RecordTable)data;
                                // A table with zero rows is not parsed. It makes the service query
                                // the orders again instead.
                                if (rspPacket.getRowCount() == 0) {
                                    model.queryOrders();
                                } else {
                                    model.parseOrderList(rspPacket);
                                }
                            }
                            break;
                    }
                    break;
                case 102:
                    // Default is listed first, but switch order does not matter: every arg1 except
                    // 245 casts the payload to String and shows it as an error, and 245 re-queries
                    // the orders.
                    switch (cmd) {
                        default:
                            String msg = (String) tradeEvent.getData();
                            view.showError(msg);
                            break;
                        case 245:
                            model.queryOrders();
                            break;
                    }
                    break;
            }
        } else if (type == 0) {
            switch (mainType) {
                case 100:
                    if (cmd == 36) {
                        // The raw List payload is passed unchecked to fillOrderNames. With what
                        // 102, the same arg1 36 reuses model.getOrderItems() and ignores the
                        // payload.
                        view.showBankList(model.fillOrderNames((List) data));
                    }
                    break;
                case 102:
                    if (cmd == 36) {
                        view.showBankList(model.getOrderItems());
                    }
                    break;
            }
        }
    }

}
