/*
 * Plain data holder with only public mutable fields and no methods; the first group describes an
 * order, and the second group holds the option position query fields listed below.
 */
package com.sellalia.fragment;

public class StockFields {
    public String orderNo;
    public String orderTime;
    public String stockCode;
    public String stockName;
    public String priceType;
    public int bsFlag;
    public String quantity;
    // 期权持仓明细查询 (16/1) 的请求字段: 148 资金账号, 2 密码, 190 市场, 736 股东账号, 737 合约代码, 22 合约名称, 1758 成本价
    public String fundAccount;
    public String password;
    public int market;
    public String holderAccount;
    public String optionCode;
    public String optionName;
    public String costPrice;
}
