/*
 * Chooses a single price for a contract from its quote fields, treating 0 as "not available" at
 * every step.
 */
package com.sellalia.profit;

import com.sellalia.bean.StockInfo;
import com.sellalia.utils.DebugLog;

public class PriceSelector {

    private static final String TAG = PriceSelector.class.getSimpleName();

    /**
     * A left leg prefers the ask (卖一价) and a right leg prefers the bid (买一价), each falling back to
     * the other side. The result is 0 only when all four fields are 0.
     */
    public static int selectPrice(StockInfo stockinfo, boolean isLeft) {
        int price = 0;
        // isLeft 时优先取卖一价，否则优先取买一价
        if (isLeft){
            if (stockinfo.askOrders != 0) {
                price = stockinfo.askOrders;
                DebugLog.logInfo(TAG, "取 卖一价");
            } else if (stockinfo.bidOrders != 0) {
                price = stockinfo.bidOrders;
                DebugLog.logInfo(TAG, "取 买一价");
            }
        } else {
            if (stockinfo.bidOrders != 0) {
                price = stockinfo.bidOrders;
                DebugLog.logInfo(TAG, "取 买一价");
            } else if (stockinfo.askOrders != 0) {
                price = stockinfo.askOrders;
                DebugLog.logInfo(TAG, "取 卖一价");
            }
        }

        // If neither order price is available, the last price is used, then the previous close.
        if (price == 0) {
            if (stockinfo.nowPrice != 0) {
                price = stockinfo.nowPrice;
                DebugLog.logInfo(TAG, "取 现价");
            } else if (stockinfo.preClose != 0) {
                price = stockinfo.preClose;
                DebugLog.logInfo(TAG, "取 昨收价");
            }
        }
        return price;
    }
}
