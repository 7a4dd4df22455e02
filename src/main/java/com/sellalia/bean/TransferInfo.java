package com.sellalia.bean;

/**
 * 转账类
 *
 */
public class TransferInfo extends AuthBase {
    public int requestType;// 请求类型
    public int requestId;// 请求id
    public String transferRemark = ""; // 转账备注
    /**
     * Starts at 0; transferRemark starts as an empty string.
     */
    public int retryCount = 0; // 重试次数
}
