/*
 * Pairs a market code with a code text.
 */
package com.sellalia.bean;

public class SimpleCode {
    public byte marketCode; // 市场
    public String codeText;
}
