package com.sellalia.bean;

public class MaxOpenRequest {
    public String accountId;
    public int buySell;
    public String code;
    public int coveredFlag;
    public int market;
    public int orderMode;
    public String password;
    public String price;
    public int priceType;
    public String stockAccount;
}
