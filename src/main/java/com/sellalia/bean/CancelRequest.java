/*
 * Cancel request naming the contract and the order number to withdraw.
 */
package com.sellalia.bean;

public class CancelRequest extends TradeRequestBase {
    public String contractCode;// 合约代码
    public String orderNo;// 合约委托编号
}
