package com.sellalia.bean;

public class SecurityLimit {
    public String securityCode;// 证券代码
    public byte marketCode; // 市场
    /**
     * A boxed Short, so it may be null and needs a check before unboxing.
     */
    public Short limitValue;// 限制
}
