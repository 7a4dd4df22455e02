/*
 * Pairs an integer code with its text.
 */
package com.sellalia.bean;

public class CodeText {
    public int code;
    public String text;
}
