/*
 * Serializable holder of one stock's code, name, market, lot size, price limits, remark and
 * status, which starts at 0.
 */
package com.sellalia.profit;

import java.io.Serializable;

public class StockSnapshot implements Serializable {
    public String stockCode;
    public String stockName;
    public String market;
    public String unit;
    public int lotSize;
    public int precision;
    public int limitUp;
    public int limitDown;
    public String remark;
    public int status = 0;
}
