package com.sellalia.bean;

public class ContractInfo {
    public String notice;
}
