package com.sellalia.bean;

public class AccountEntry {
    /**
     * All three fields default to "" rather than null.
     */
    public String accountNo = "";// 账户号
    public String accountName = "";// 账户名称
    public String accountType = "";// 账户类型
}
