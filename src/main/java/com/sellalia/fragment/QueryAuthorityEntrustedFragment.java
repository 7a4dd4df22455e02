/*
 * Query screen whose loadData routes app.mTradeqqNet replies to this fragment's handler, then
 * calls queryCancellable with the account's fund account and trade password; beforeQuery does
 * nothing.
 */
package com.sellalia.fragment;

import com.sellalia.bean.TradeRequestBase;

public class QueryAuthorityEntrustedFragment extends BaseMQueryFragment {

    @Override
    protected void loadData() {
        app.mTradeqqNet.setHandler(handler);
        TradeRequestBase request = new TradeRequestBase();
        request.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        request.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
        app.mTradeqqNet.queryCancellable(request);
    }

    @Override
    protected void beforeQuery() {

    }
}
