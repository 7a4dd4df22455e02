/*
 * Contract a bank-transfer screen implements: it reports the chosen bank, code, direction and bank
 * type, and shows bank lists, balances, serials and resets, with loading from LoadingView.
 */
package com.sellalia.qqtrade.view;

import com.sellalia.bean.PositionInfo;

import java.util.List;

public interface BankTradeView extends LoadingView {

    void setBankIndex(int i);

    void setDescriptions(List<String> fieldDescriptions);

    void setFieldKeys(List<Integer> fieldKeys);

    PositionInfo getSelectedBank();

    void showBanks(List<PositionInfo> banks);

    String getBankCode();

    void showBankBalance(String balance);

    void showTransferSerial(String serialNo);

    boolean isBankToFund();

    int getTransferDirection();

    int getBankType();

    void showQueryButton();

    void resetViews();
}
