/*
 * Wheel adapter whose items are consecutive integers, with the item at index i showing minValue +
 * i.
 */
package com.sellalia.view.wheel.adapters;

import android.content.Context;

/**
 * The numbers minValue..maxValue, shown with the given format (plain when it is null).
 */
public class NumericWheelAdapter extends WheelAdapter {

    private int minValue;
    private int maxValue;
    private final String format;

    public NumericWheelAdapter(Context context, int itemResource, int itemTextResource, int currentIndex,
                               int selectedTextSize, int textSize, int minValue, int maxValue, String format) {
        super(context, itemResource, itemTextResource, currentIndex, selectedTextSize, textSize);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    /**
     * Changing the range notifies no observer; a WheelView measures again only after
     * notifyDataChanged.
     */
    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        // Both ends are included: minValue 1 and maxValue 12 give 12 items.
        return maxValue - minValue + 1;
    }

    @Override
    protected CharSequence getItemText(int index) {
        int value = minValue + index;
        // With format "%02d", value 5 shows as 05; the format must take one integer argument, or
        // String.format throws.
        return format != null ? String.format(format, value) : Integer.toString(value);
    }
}
