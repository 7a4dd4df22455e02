/*
 * Client profile of title, id number, phone, name and address.
 */
package com.sellalia.bean;

/**
 * 信息服务实体
 */
public class ClientInfo {

    public String title;
    public String idNumber;
    public String phone;
    public String clientName;
    public String address;
}
