/*
 * Called by WheelView.setCurrentItem with the previous and the new index.
 */
package com.sellalia.view.wheel.views;

/**
 * Told each time the current item of a wheel changes.
 */
public interface OnWheelChangedListener {
    void onWheelChanged(WheelView wheel, int oldValue, int newValue);
}
