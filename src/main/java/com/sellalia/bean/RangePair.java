/*
 * Integer start and end pair.
 */
package com.sellalia.bean;

public class RangePair {
    public int start;
    public int end;
}
