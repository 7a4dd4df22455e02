/*
 * Account and security query that adds shareholder, market, contract, clearing and control fields
 * to the base trade fields.
 */
package com.sellalia.bean;

/**
 * 查询资金证券账户
 */
public class SecurityAccountInfo extends TradeRequestBase {
    public String shareholderAccount;// 股东账号
    public int marketCode;// 交易市场
    public int securityType;// 证券类型
    public String securityCode = "";// 证券代码
    public String contractCode;// 合约代码
    public String contractType;// 合约类型
    public String contractName;// 合约名称
    public int clearType;// 清算类型
    public int controlSwitch;// 是否设置控制标记
    public int settingWay;// 设置单子方式
    public String remark;// 备注


    @Override
    public String toString() {
        // securityCode starts as "", so when it is unset the output shows zqdm: with no value, not
        // null. contractName and remark are not printed.
        return "zjzh:" + fundAccount +
                ",gdzh:" + shareholderAccount +
                ",zqdm:" + securityCode +
                ",zqType:" + securityType +
                ",hydm:" + contractCode +
                ",hyType:" + contractType +
                ",clType:" + clearType +
                ",market:" + marketCode +
                ",controlSwitch:" + controlSwitch +
                ",settingWay:" + settingWay;
    }
}
