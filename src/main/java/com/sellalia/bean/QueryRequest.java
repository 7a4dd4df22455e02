/*
 * Trade request whose query type is fixed at 9.
 */
package com.sellalia.bean;

public class QueryRequest extends TradeRequestBase {
    public final int queryType = 9;
}
