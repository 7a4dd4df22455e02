/*
 * Sends option trade requests over the app's shared trade connection and parses the lock/unlock
 * holding lists from replies. Every trade request method fills a request bean with the fund
 * account and trade password from qqAccountInfo.basicInfo and passes a null handler to mTradeqqNet
 * before sending. Both parse methods rebuild the shared orderItems list from a reply and
 * immediately request quotes for the same contracts in row order. fillOrderNames later pairs the
 * quote results with orderItems by index to fill in missing names.
 */
package com.sellalia.qqtrade.order;

import android.os.Handler;
import android.text.TextUtils;

import com.sellalia.app.QlMobileApp;
import com.sellalia.bean.AccountQuery;
import com.sellalia.bean.LockStock;
import com.sellalia.bean.MarketQuery;
import com.sellalia.bean.MessageRequest;
import com.sellalia.bean.StockInfo;
import com.sellalia.bean.TradeRequestBase;
import com.sellalia.protocol.QuoteRequests;
import com.sellalia.protocol.RecordTable;
import com.sellalia.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class QqOrderService {
    private static final String TAG = QqOrderService.class.getSimpleName();
    private final QlMobileApp qlotApp;
    /**
     * This list is rebuilt by each parse call; fillOrderNames and getOrderItems return this same
     * list.
     */
    private final List<LockStock> orderItems = new ArrayList<>();

    public QqOrderService() {
        // Only the app singleton is cached. Credentials are read from it on every request, so
        // account changes made after construction are picked up.
        qlotApp = QlMobileApp.getInstance();
    }

    public void queryAccount() {
        TradeRequestBase requestBase = new TradeRequestBase();
        qlotApp.mTradeqqNet.setHandler((Handler) null);
        requestBase.fundAccount = qlotApp.qqAccountInfo.basicInfo.fundAccount;
        requestBase.tradePassword = qlotApp.qqAccountInfo.basicInfo.tradePassword;
        qlotApp.mTradeqqNet.requestAccount(requestBase);
    }

    public void queryOrders() {
        MessageRequest messageRequest = new MessageRequest();
        qlotApp.mTradeqqNet.setHandler((Handler) null);
        messageRequest.fundAccount = qlotApp.qqAccountInfo.basicInfo.fundAccount;
        messageRequest.tradePassword = qlotApp.qqAccountInfo.basicInfo.tradePassword;
        qlotApp.mTradeqqNet.send(messageRequest);
    }

    /**
     * The quote request goes to mHqNet for field ids 9, 10 and 30, while the handler cleared here
     * belongs to the trade connection.
     */
    private void queryQuotes(List<StockInfo> list) {
        List<Integer> fieldIds = new ArrayList<>();
        qlotApp.mTradeqqNet.setHandler((Handler) null);
        fieldIds.add(9);
        fieldIds.add(10);
        fieldIds.add(30);
        QuoteRequests.requestCmd36(qlotApp.mHqNet, list, fieldIds);
    }

    public void submitOrder(LockStock item, boolean isBuy) {
        // A null item sends nothing and reports nothing.
        if (item != null) {
            AccountQuery accountQuery = new AccountQuery();
            qlotApp.mTradeqqNet.setHandler((Handler) null);
            accountQuery.fundAccount = qlotApp.qqAccountInfo.basicInfo.fundAccount;
            accountQuery.tradePassword = qlotApp.qqAccountInfo.basicInfo.tradePassword;
            // The generic AccountQuery fields carry the order data: pageNo holds the market,
            // branchCode the holder account, clientCode the contract code and pageSize the
            // buy/sell code.
            accountQuery.pageNo = item.market;
            // The item's own holder account is used when present; when it is empty, the
            // shareholder account that qqAccountInfo holds for the item's market is used instead.
            accountQuery.branchCode = TextUtils.isEmpty(item.holderAccount) ?
                    qlotApp.qqAccountInfo.getShareholderAccount(item.market) : item.holderAccount;
            accountQuery.clientCode = item.code;
            // The code is 43 for a buy and 44 otherwise.
            accountQuery.pageSize = isBuy ? 43 : 44;
            qlotApp.mTradeqqNet.send(accountQuery);
        }
    }

    /**
     * Works like submitOrder with an added volume, on a MarketQuery: marketCode holds the market,
     * startCode the holder account, endCode the code, pageNo the 43/44 buy/sell code, and keyword
     * the volume string exactly as given.
     */
    public void submitOrderWithVolume(LockStock item, String volume, boolean isBuy) {
        if (item != null) {
            MarketQuery marketQuery = new MarketQuery();
            qlotApp.mTradeqqNet.setHandler((Handler) null);
            marketQuery.fundAccount = qlotApp.qqAccountInfo.basicInfo.fundAccount;
            marketQuery.tradePassword = qlotApp.qqAccountInfo.basicInfo.tradePassword;
            marketQuery.marketCode = item.market;
            marketQuery.startCode = TextUtils.isEmpty(item.holderAccount) ?
                    qlotApp.qqAccountInfo.getShareholderAccount(item.market) : item.holderAccount;
            marketQuery.endCode = item.code;
            marketQuery.pageNo = isBuy ? 43 : 44;
            marketQuery.keyword = volume;

            // The log line prints the fund account but not the password.
            DebugLog.logDebug(TAG, "zjzh:" + marketQuery.fundAccount
                    + " market:" + marketQuery.marketCode + " gdzh:" + marketQuery.startCode
                    + " zqdm:" + marketQuery.endCode + " mmlb" + marketQuery.pageNo +
                    " wtsl:" + marketQuery.keyword);

            qlotApp.mTradeqqNet.send(marketQuery);
        }
    }

    /**
     * Column 23 becomes quantity and column 24 the available quantity; parseOrderListSwapped is
     * identical except that these two columns are reversed.
     */
    public void parseOrderList(RecordTable responsePacket) {
        orderItems.clear();
        int recNum = responsePacket.getRowCount();
        List<StockInfo> queryList = new ArrayList<>();
        for (int i = 0; i < recNum; i++) {
            responsePacket.moveToRow(i);
            LockStock lockStock = new LockStock();
            lockStock.quantity = responsePacket.getString(23);
            lockStock.availableQuantity = responsePacket.getString(24);

            // The fraction is dropped by cutting at the first dot, so "100.00" becomes "100" and
            // "99.9" becomes "99"; this truncates rather than rounds.
            if (lockStock.quantity.contains(".")) {
                int index = lockStock.quantity.indexOf(".");
                lockStock.quantity = lockStock.quantity.substring(0, index);
            }
            if (lockStock.availableQuantity.contains(".")) {
                int index = lockStock.availableQuantity.indexOf(".");
                lockStock.availableQuantity = lockStock.availableQuantity.substring(0, index);
            }
            lockStock.name = responsePacket.getString(21);
            lockStock.code = responsePacket.getString(20);
            lockStock.market = responsePacket.getInt(7);
            lockStock.holderAccount = responsePacket.getString(5);
            orderItems.add(lockStock);

            StockInfo stockInfo = new StockInfo();
            stockInfo.code = lockStock.code;
            stockInfo.market = (byte) lockStock.market;
            queryList.add(stockInfo);
        }
        // Quotes are requested in row order, the same order as orderItems, so fillOrderNames can
        // match each reply entry by position.
        queryQuotes(queryList);
    }

    /**
     * Same parsing as parseOrderList, but quantity comes from column 24 and the available quantity
     * from column 23.
     */
    public void parseOrderListSwapped(RecordTable responsePacket) {
        orderItems.clear();
        int recNum = responsePacket.getRowCount();
        List<StockInfo> queryList = new ArrayList<>();
        for (int i = 0; i < recNum; i++) {
            responsePacket.moveToRow(i);
            LockStock lockStock = new LockStock();
            lockStock.quantity = responsePacket.getString(24);
            lockStock.availableQuantity = responsePacket.getString(23);

            if (lockStock.quantity.contains(".")) {
                int index = lockStock.quantity.indexOf(".");
                lockStock.quantity = lockStock.quantity.substring(0, index);
            }
            if (lockStock.availableQuantity.contains(".")) {
                int index = lockStock.availableQuantity.indexOf(".");
                lockStock.availableQuantity = lockStock.availableQuantity.substring(0, index);
            }
            lockStock.name = responsePacket.getString(21);
            lockStock.code = responsePacket.getString(20);
            lockStock.market = responsePacket.getInt(7);
            lockStock.holderAccount = responsePacket.getString(5);
            orderItems.add(lockStock);

            StockInfo stockInfo = new StockInfo();
            stockInfo.code = lockStock.code;
            stockInfo.market = (byte) lockStock.market;
            queryList.add(stockInfo);
        }
        queryQuotes(queryList);
    }

    public List<LockStock> fillOrderNames(List<StockInfo> items) {
        if (items == null || items.size() < 0) return orderItems;
        int i = 0;
        for (StockInfo item : items) {
            // Item i is paired with orderItems entry i, and only empty names are filled, so names
            // already in the reply keep precedence. items must not be longer than orderItems, or
            // get(i) throws.
            if (TextUtils.isEmpty(orderItems.get(i).name)) {
                orderItems.get(i).name = item.name;
            }
            i++;
        }
        return orderItems;
    }

    public List<LockStock> getOrderItems() {
        return orderItems;
    }
}
