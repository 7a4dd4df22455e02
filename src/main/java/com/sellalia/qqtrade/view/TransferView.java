/*
 * Transfer-screen contract: takes bank lists and messages, and supplies account details as a
 * LockStock.
 */
package com.sellalia.qqtrade.view;

import com.sellalia.bean.LockStock;

import java.util.List;

public interface TransferView {

    void showBankList(List<LockStock> list);

    void showMessage(String message);

    LockStock getAccountInfo();

    void showError(String msg);

    void showTip(String msg);
}
