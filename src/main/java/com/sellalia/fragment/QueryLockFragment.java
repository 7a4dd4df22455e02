/*
 * Sends a lock query for the logged-in fund account and its trade password when the base query
 * fragment calls loadData, after pointing the shared network handler at this fragment; beforeQuery
 * does nothing.
 */
package com.sellalia.fragment;

import com.sellalia.bean.ConfirmRequest;

public class QueryLockFragment extends BaseMQueryFragment {


    public QueryLockFragment() {

    }

    @Override
    protected void loadData() {
        app.mTradeqqNet.setHandler(handler);
        ConfirmRequest request = new ConfirmRequest();
        request.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        request.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
        app.mTradeqqNet.requestLockQuery(request);
    }

    @Override
    protected void beforeQuery() {

    }
}
