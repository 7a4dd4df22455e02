/*
 * Combined-margin request carrying an account, password, client, market, combo codes, two leg
 * contracts with directions, a quantity and a date range.
 */
package com.sellalia.bean;

/**
 * 组合保证金
 */
public class GroupDepositBean {
    public String fundAccount;// 资金账户
    public String password;// 密码
    public String clientName;// 客户姓名
    public int market;// 市场代码
    public String comboCode;// 组合代码
    public String comboId;// 组合合约代码
    public int type;// 组合策略
    public String legCode1;// 成分合约代码1
    public int legDirect1;// 成分合约方向1
    public String legCode2;// 成分合约代码2
    public int legDirect2;// 成分合约方向2
    public String orderCount;// 委托数量
    public String startDate;// 开始日期
    public String endDate;// 结束日期

    @Override
    public String toString() {
        // A set password prints as ******, and a null one prints as null. clientName is not
        // printed. orderCount is a String, so it prints as given, for example wtNum=10.
        return "GroupDepositBean{" +
                "zjzh='" + fundAccount + '\'' +
                ", passWord='" + (password == null ? null : "******") + '\'' +
                ", market=" + market +
                ", comboCode='" + comboCode + '\'' +
                ", comboId='" + comboId + '\'' +
                ", type=" + type +
                ", LegCode1='" + legCode1 + '\'' +
                ", LegDirect1=" + legDirect1 +
                ", LegCode2='" + legCode2 + '\'' +
                ", LegDirect2=" + legDirect2 +
                ", wtNum=" + orderCount +
                ", startDate='" + startDate + '\'' +
                ", endDate='" + endDate + '\'' +
                '}';
    }
}
