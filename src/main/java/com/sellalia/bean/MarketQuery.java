package com.sellalia.bean;

public class MarketQuery extends TradeRequestBase {
    public int marketCode;// 市场代码
    public int pageNo;// 要查询的页码
    /**
     * Range bounds default to ""; keyword starts as null.
     */
    public String startCode = "";// 股票代码范围开始
    public String endCode = "";// 股票代码范围结束
    public String keyword;// 关键字
}
