/*
 * A plain holder pairing an int position with an arbitrary object value; both fields start at 0
 * and null.
 */
package com.sellalia.app;

public class IndexedValue {

    private int index;
    private Object value;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
