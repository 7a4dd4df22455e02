package com.sellalia.bean;

/**
 * 期转银 && 银转期
 */
public class BankDataInfo extends AuthBase {

    /**
     * Prints as bz in toString; the other keys match the field names.
     */
    public int currency;//币种
    public String yhname;//银行名称
    public String yhbm;//银行编码
    public String zjpwd;//资金密码
    public String yhzh;//银行账号
    public String yhpwd;//银行密码
    public String fsje;//发生金额
    public int direction;//转账方向

    @Override
    public String toString() {
        return "BankDataInfo{" +
                "bz=" + currency +
                ", yhname='" + yhname + '\'' +
                ", yhbm='" + yhbm + '\'' +
                ", zjpwd='" + zjpwd + '\'' +
                ", yhzh='" + yhzh + '\'' +
                ", yhpwd='" + yhpwd + '\'' +
                ", fsje='" + fsje + '\'' +
                ", direction=" + direction +
                '}';
    }
}
