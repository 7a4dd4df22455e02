package com.sellalia.bean;

/**
 * 合约实体
 */
public class ContractDetail {

    public String tradingDay;//交易日
    public String contractCode;//合约代码
    public String underlyingCode;//标的合约
    public String contractName;//合约名称
    /**
     * multiplier and priceTick are 0 until set, so check before dividing by them.
     */
    public int multiplier;//合约乘数
    public int priceTick;//最小价位
    public String exchangeCode;//交易所
}
