/*
 * Holds the quote, option-trading and stock-trading server addresses, each defaulting to empty.
 */
package com.sellalia.bean;

public class AccountEntry {
    public String hqAddress = "";// 行情服务器地址
    public String qqAddress = "";// 期权交易服务器地址
    public String gpAddress = "";// 股票交易服务器地址
}
