package com.sellalia.qqtrade.view;

import com.sellalia.bean.ContractOrder;
import com.sellalia.bean.StockInfo;
import com.sellalia.protocol.ResponsePacket;

import java.util.List;

/**
 * View contract for fund queries and transfers; implementors also supply the current form input
 * through getFundInfo.
 */
public interface QueryView {

    void showRecords(List<StockInfo> list);

    void showBalance(String balance);

    void showQueryResult(ResponsePacket responsePacket);

    void showSerialNo(String serialNo);

    void showStatus(String str, boolean isSuccess);

    void showNames(List<String> fundNames);

    void onTransferResult(boolean isSuccess, StockInfo stockInfo);

    ContractOrder getFundInfo(boolean isBanlancePage);
}
