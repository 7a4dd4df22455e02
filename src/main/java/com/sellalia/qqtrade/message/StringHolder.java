/*
 * An immutable wrapper around one String, read through getValue.
 */
package com.sellalia.qqtrade.message;

public class StringHolder {
    private final String value;

    public StringHolder(String s) {
        value = s;
    }

    public String getValue() {
        return value;
    }
}
