/*
 * Trade request carrying a message text, empty by default.
 */
package com.sellalia.bean;

public class MessageRequest extends TradeRequestBase {
    public String messageText = "";
}
