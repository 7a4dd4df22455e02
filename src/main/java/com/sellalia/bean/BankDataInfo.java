/*
 * Carries one bank-and-futures funds transfer request, adding bank, amount, direction and password
 * fields to the token and session id inherited from AuthBase.
 */
package com.sellalia.bean;

/**
 * 期转银 && 银转期
 */
public class BankDataInfo extends AuthBase {

    public int currency;//币种
    public String bankName;//银行名称
    public String bankCode;//银行编码
    public String fundPassword;//资金密码
    public String bankAccount;//银行账号
    public String bankPassword;//银行密码
    public String amount;//发生金额
    public int direction;//转账方向

    /**
     * Both passwords are masked: a set password prints as ******, and a null one prints as the
     * text null, so its real value never reaches the string.
     */
    @Override
    public String toString() {
        return "BankDataInfo{" +
                "bz=" + currency +
                ", bankName='" + bankName + '\'' +
                ", bankCode='" + bankCode + '\'' +
                ", fundPassword='" + (fundPassword == null ? null : "******") + '\'' +
                ", bankAccount='" + bankAccount + '\'' +
                ", bankPassword='" + (bankPassword == null ? null : "******") + '\'' +
                ", amount='" + amount + '\'' +
                ", direction=" + direction +
                '}';
    }
}
