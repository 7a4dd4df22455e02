/*
 * Option order request that adds contract, price, quantity and flag fields to the base trade
 * fields.
 */
package com.sellalia.bean;

public class ContractOrder extends TradeRequestBase {
    // 合约代码
    public String contractCode;
    // 交易市场
    public int marketCode;
    // 股东账号
    public String shareholderAccount;
    // 买卖类别
    public int buySellType = 1;
    // 开平标志
    public int openCloseFlag = 1;
    // 委托价格
    public String entrustPrice;
    // 委托数量
    public int quantityLimit;
    // 委托方式
    public int entrustMode;
    // 委托备注
    public String remark = "";
    // 订单状态
    public int orderStatus;
    // 价格类别
    public int priceType;
    // 备兑标识
    public int coveredFlag;
    // FOK标识
    public int fokFlag;
    public String keyword;
    public String activitySwitch;

    @Override
    public String toString() {
        // Joins label and value pairs with no separators between them. fundAccount comes from
        // TradeRequestBase; only seven of the fields are printed, and the rest, such as
        // quantityLimit and remark, are left out.
        return "合约代码:" + contractCode + "交易市场:" + marketCode + "资金账号:" + fundAccount + "股东账号:" + shareholderAccount + "委托价格:" + entrustPrice + "买卖类别:" + buySellType + "价格类别：" + priceType;
    }

}
