/*
 * Quick order request with account and order codes; orderType defaults to 1.
 */
package com.sellalia.bean;

/**
 * 快速下单
 */

public class QuickOrder extends TradeRequestBase {
    public int orderType = 1;
    public String accountNo;// 交易账号
    public String orderCode;// 委托代码
}
