/*
 * Option order request that extends the base trade fields with contract, price, quantity and flag
 * fields, some of them preset.
 */
package com.sellalia.bean;

/**
 * 期权交易 委托类
 */
public class OrderInfo extends TradeRequestBase {
    public String shareholderAccount;// 股东账号
    public String contractCode;// 期权合约代码
    public int marketCode;// 交易市场
    public int buySellType;// 买卖类别
    public int openCloseFlag;// 开平仓标志
    public String entrustPrice;// 委托价格
    public int entrustQuantity;// 委托数量
    public int priceType;// 价格类别
    /**
     * stopFlag starts at 0, securityType at 27 and clientRemark at empty.
     */
    public int stopFlag = 0;
    public int fokFlag;// FOK标识
    public int securityType = 27; // 证券类型
    public String clientRemark = ""; // 备注
    public String extraInfo1;// 扩展信息1
    public String extraInfo2;// 扩展信息2
    public int coveredFlag;// 备兑标识
    public int orderType;
    public int orderMode;
    public int queryType;
    public String action;
    public String orderStatus;

    @Override
    public String toString() {
        // Labels and values run together with no separators. stopFlag, clientRemark and every
        // field declared after securityType are not printed.
        return "资金账户：" + fundAccount + "交易密码：" + tradePassword + "股东账号：" + shareholderAccount +
                "期权合约代码：" + contractCode + "交易市场：" + marketCode + "买卖类别：" + buySellType +
                "开平仓标志：" + openCloseFlag + "委托价格：" + entrustPrice + "委托数量：" + entrustQuantity +
                "价格类别：" + priceType + "FOK标识：" + fokFlag + "证券类型：" + securityType;
    }
}
