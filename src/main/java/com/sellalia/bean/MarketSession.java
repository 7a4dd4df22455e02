/*
 * Trading-session description for one market, with preset status, date and length defaults.
 */
package com.sellalia.bean;

public class MarketSession {
    public byte marketCode;
    public String marketName;
    public byte status = 0x01;
    public byte tradingFlag = 0x01;
    public int openTime = 0;
    public int closeDate = 20481231;
    public short sessionLength = 240;
}
