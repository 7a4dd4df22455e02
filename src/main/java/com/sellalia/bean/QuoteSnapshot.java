/*
 * Holds one quote tick as int prices and long volumes and amounts, and can duplicate itself field
 * by field.
 */
package com.sellalia.bean;

/**
 * 行情快照
 */

public class QuoteSnapshot implements Cloneable {
    public byte marketStatus;// 市场状态
    public byte tradeFlag;// 交易状态
    public int price;// 最新成交价
    public int preClosePrice;// 昨收
    public int highPrice;// 最高价
    public long totalVolume;// 成交总量
    public long turnover;// 成交金额
    public int bidVolume;// 成交量
    public boolean suspended = false;// 是否闭市
    public int time;// 时间(增量)
    public byte nature;// 性质
    public long volume;// 现量
    public int holdChange;// 增仓
    public int innerOuterFlag;// 内外盘
    public int fourthInt;
    public int priceDiff;
    public long lots;
    public boolean isPush;
    public boolean fullTimeFormat;

    /**
     * Delegates to copy, so clone and copy return the same result.
     */
    @Override
    public Object clone() {
        return copy();
    }

    /**
     * super.clone makes a shallow copy, and every field is a primitive, so the copy shares no
     * state with the original.
     */
    public QuoteSnapshot copy() {
        QuoteSnapshot snapshot = null;
        try {
            // The class implements Cloneable, so this call does not throw. If it did, the trace
            // would be printed and null returned.
            snapshot = (QuoteSnapshot) super.clone();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return snapshot;
    }
}
