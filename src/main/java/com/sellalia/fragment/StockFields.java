package com.sellalia.fragment;

public class StockFields {
    public String orderNo;
    public String orderTime;
    public String stockCode;
    public String stockName;
    public String priceType;
    public int bsFlag;
    public String quantity;
}
