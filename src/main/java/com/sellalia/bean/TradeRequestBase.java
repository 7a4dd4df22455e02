package com.sellalia.bean;

/**
 * Shared credentials and client fields inherited by every trade request subclass.
 */
public class TradeRequestBase {
    public int requestFlag;
    public String fundAccount;//资金账号
    public String tradePassword;//交易密码
    public String clientIpAddress;//客户IP地址
    public String macAddress;//MAC地址
    public String loginName;//登录用户名
    public int entrustWay; // 委托方式
}
