/*
 * Plain holder for one lockable stock position; quantities are kept as text, with the market as an
 * int.
 */
package com.sellalia.bean;

public class LockStock {
    public String accountNo;
    public String availableQuantity;
    public String code;
    public String holderAccount;
    public String lockQty;
    public String lockableQty;
    public String lockedQty;
    public int market;
    public String name;
    public String quantity;
    public String stockCode;
    public String stockName;
    public String unlockQty;
}
