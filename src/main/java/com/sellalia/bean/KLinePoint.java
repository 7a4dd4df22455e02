/*
 * Plain holder for one candlestick point: open, high, low, close and related prices as int,
 * volume, amount and open interest as long, plus flags and tagged raw fields.
 */
package com.sellalia.bean;

public class KLinePoint {
    public long amount;
    public int close;
    public int closePrice;
    public int date;
    public int high;
    public int holdings;
    public boolean isFirst;
    public int k;
    public int low;
    public int open;
    public long openInterest;
    public int preClose;
    public int serialNo;
    public int settlePrice;
    public int settlement;
    public long tag16Long;
    public long tag17Long;
    public int tag1Int;
    public long tag28Total;
    public int tag29Int;
    public long tag6Long;
    public long tradeCount;
    public boolean useOpenAsBase;
    public long volume;
}
