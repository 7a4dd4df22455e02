/*
 * Plain holder for one intraday tick: price and average price as int, volume, amount and open
 * interest as long, a volume ratio, time texts, and tagged raw fields kept by type and width.
 */
package com.sellalia.bean;

public class TickRecord {
    public long amount;
    public int avgPrice;
    public short minuteDelta;
    public long openInterest;
    public int price;
    public int tag10Int;
    public int tag14Int;
    public int tag15Int;
    public int tag16Int;
    public int tag17Int;
    public int tag18Int;
    public int tag19Int;
    public int tag1Int;
    public short tag21Short;
    public long tag22Total;
    public long tag23Long;
    public long tag24Long;
    public int tag2Int;
    public long tag3Long;
    public long tag4Long;
    public int tag5Int;
    public int tag6Int;
    public int tag7Int;
    public int tag8Int;
    public int tag9Int;
    public String time;
    public String timeText;
    public long volume;
    public long volumeLots;
    public float volumeRatio;
}
