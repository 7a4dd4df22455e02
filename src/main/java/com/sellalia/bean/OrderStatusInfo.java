/*
 * Status of one order: direction, quantities, status text and flags.
 */
package com.sellalia.bean;

public class OrderStatusInfo {
    public byte orderDirection;
    public boolean cancelable = false;
    public String orderNo;
    public String stockCode;
    /**
     * Both quantities start at -1, so a real 0 can be told apart from a value never filled in.
     */
    public int filledQuantity = -1;
    public String statusText;
    public int pendingQuantity = -1;
    public boolean rejected = false;
    public String callPut;// 认购认沽 C/P
    public String underlying;// 标的物
    public String preSettlePrice;
    public int direction;
    public int coveredFlag;
}
