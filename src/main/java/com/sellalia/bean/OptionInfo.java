/*
 * Option contract description with a readable dump.
 */
package com.sellalia.bean;

/**
 * 期权合约信息
 */
public class OptionInfo {
    public String securityName;// 证券名称
    public String securityCode;// 证券代码
    public String contractCode;// 合约代码
    public int market;// 市场代码
    public Double exercisePrice;// 行权价
    public int optionType;// 证券类型

    @Override
    public String toString() {
        // exercisePrice is a boxed Double, so an unset price prints as null. optionType is an int
        // but is wrapped in quotes, for example type='1'.
        return "OptionInfo{" +
                "zqdm='" + securityCode + '\'' +
                ", zqmc='" + securityName + '\'' +
                ", hydm='" + contractCode + '\'' +
                ", market=" + market +
                ", xqj=" + exercisePrice +
                ", type='" + optionType + '\'' +
                '}';
    }
}
