/*
 * Pair of calls that WheelView.onTouchEvent makes around each drag that moves.
 */
package com.sellalia.view.wheel.views;

/**
 * Told when the user starts and stops dragging a wheel.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
