/*
 * Trade request carrying a status flag, which starts at 0.
 */
package com.sellalia.bean;

public class StatusRequest extends TradeRequestBase {
    public int statusFlag = 0; // 标记
}
