package com.sellalia.bean;

public class PositionQueryRequest {
    public String accountId;
    public String password;
}
