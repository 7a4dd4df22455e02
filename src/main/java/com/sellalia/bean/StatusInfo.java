/*
 * Trade-side message with its code, type and text.
 */
package com.sellalia.bean;

public class StatusInfo extends TradeRequestBase {
    public String messageCode;
    public int messageType;
    public String messageText;
}
