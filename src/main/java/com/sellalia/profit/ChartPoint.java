/*
 * Mutable int pair: the constructor sets both coordinates and later code reads or writes the
 * public fields directly.
 */
package com.sellalia.profit;

/**
 * One vertex of a payoff polygon: x is a price (scaled int), y a profit/loss value.
 */
public class ChartPoint {
    public int xValue;
    public int yValue;

    public ChartPoint(int xValue, int yValue) {
        this.xValue = xValue;
        this.yValue = yValue;
    }
}
