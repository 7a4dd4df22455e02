package com.sellalia.qqtrade.view;

import com.sellalia.bean.ContractOrder;
import com.sellalia.bean.StockInfo;
import com.sellalia.protocol.RecordTable;

import java.util.List;

/**
 * View contract for the option order screen (TradeOrderPresenter → OrderQqFragment); implementors
 * also supply the current order input through getQuMaxAmount.
 */
public interface QueryView {

    void showHq11Info(List<StockInfo> list);

    void onOrderSuccess(String msg);

    void showMoneyInfo(List<String> list);

    void onOrderFailed(String errorMsg);

    void showMaxAmount(String text, boolean isBuy);

    void showContractInfo(RecordTable packet);

    void showQuoteInfo(boolean isSelf, StockInfo stockInfo);

    ContractOrder getQuMaxAmount(boolean isBuy);
}
