/*
 * Delivery days for a coded item in one market.
 */
package com.sellalia.bean;

public class DeliveryInfo {
    public byte marketCode;
    public String codeName;
    public Short deliveryDays;
}
