/*
 * Holds a single security code string.
 */
package com.sellalia.bean;

public class StockCodeItem {
    public String code;
}
