/*
 * Trade record count with its number and record type.
 */
package com.sellalia.bean;

public class TradeRecord {
    public int count;
    public String orderNo;// 成交编号
    public byte recordType;// 成交记录类型
}
