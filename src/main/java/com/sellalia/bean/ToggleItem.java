/*
 * An integer id with a selection flag that starts false.
 */
package com.sellalia.bean;

public class ToggleItem {
    public int id;
    public boolean selected = false;
}
