/*
 * Pairs a name with an integer count.
 */
package com.sellalia.bean;

public class CountedName {
    public int count;
    public String name;
}
