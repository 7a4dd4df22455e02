/*
 * Computes the profit/loss at expiry of option and stock legs and turns it into payoff chart data.
 * Builders make Leg objects with option() or underlying() and pass the list to curve(), or call
 * pairCurve() for two options. curve() works out the strikes, break-evens, x axis, sample prices
 * and extreme values once and stores them in a Curve. fill() then writes labels, grid and texts
 * into a ChartData2, and area() turns the same samples into profit or loss polygons. curve() must
 * therefore run first; fill() and area() only read the Curve.
 */
package com.sellalia.profit;

import com.sellalia.bean.StockInfo;
import com.sellalia.policy.PolicyPairView;
import com.sellalia.utils.DecimalUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Common part of the strategy data helpers: the profit/loss at expiry of a set of legs and the
 * chart made from it (x range, price and profit labels, break-even points, profit and loss
 * areas), in the layout the builders beside it use.
 * <p>
 * Prices are ints scaled by the contract's decimal digits. A leg's P/L at expiry for the
 * underlying price S is (max(S-K,0) for a call, max(K-S,0) for a put, S for stock, minus the price
 * paid) × multiplier, negated for a sold leg; the multiplier is contract unit / 10^digits × lots.
 */
abstract class ExpiryPayoffHelper {

    /** optionType 0 is a call, anything else a put (as on the T-board). */
    static final int CALL = 0;

    /** One position held to expiry. */
    static final class Leg {
        /**
         * For a stock leg the strike is unused, price is the holding cost and isCall is ignored.
         */
        final boolean isStock;
        final boolean isCall;
        final int strike;
        final int price;
        final boolean buy;
        /**
         * Already includes the lot count; valueAt multiplies the scaled price difference by it.
         */
        final float multiplier;

        Leg(boolean isStock, boolean isCall, int strike, int price, boolean buy, float multiplier) {
            this.isStock = isStock;
            this.isCall = isCall;
            this.strike = strike;
            this.price = price;
            this.buy = buy;
            this.multiplier = multiplier;
        }

        /**
         * Example: a bought call with strike 2500, price 120 and multiplier 10 gives intrinsic 300
         * at s = 2800 and (300 - 120) × 10 = 1800. Below 2500 it loses the full 1200, and the sold
         * leg gives the negated values.
         */
        double valueAt(double s) {
            double intrinsic;
            if (isStock) {
                intrinsic = s;
            } else if (isCall) {
                intrinsic = Math.max(s - strike, 0);
            } else {
                intrinsic = Math.max(strike - s, 0);
            }
            double pl = (intrinsic - price) * multiplier;
            return buy ? pl : -pl;
        }
    }

    /** Contract unit / 10^digits (as the builders compute it) × lots. */
    static float multiplier(StockInfo stock, int handNum) {
        float unit = DecimalUtils.divideIntByDouble(stock.contractUnit,
                Math.pow(10, stock.decimals), stock.decimals);
        return unit * handNum;
    }

    static Leg option(StockInfo stock, int price, boolean buy, int handNum) {
        // The premium comes from the caller, while the strike and the call or put side come from
        // the contract.
        return new Leg(false, stock.optionType == CALL, stock.strikePrice, price, buy,
                multiplier(stock, handNum));
    }

    /** The underlying shares one contract covers, held at the given cost. */
    static Leg underlying(StockInfo stock, int cost, int handNum) {
        return new Leg(true, false, 0, cost, true, multiplier(stock, handNum));
    }

    /** Entry cost text (e.g. "2.45") as a scaled int, or -1 when it is not a number. */
    static int parseCost(String cost, int digits) {
        if (cost == null) {
            return -1;
        }
        try {
            // Whitespace around the text is trimmed first; text that Float cannot parse yields -1
            // through the catch, just as null does above.
            return DecimalUtils.scaleToInt(Float.parseFloat(cost.trim()), digits);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static double valueAt(List<Leg> legs, double s) {
        double sum = 0;
        for (Leg leg : legs) {
            sum += leg.valueAt(s);
        }
        return sum;
    }

    /** The chart of one calculation; fill() copies it into ChartData2. */
    static final class Curve {
        final List<Leg> legs;
        final List<Integer> strikes = new ArrayList<>();
        final List<Integer> breakEvens = new ArrayList<>();
        /** Labelled inner span and its centre; the axis runs from 2·lo−centre to 2·hi−centre. */
        int lo, hi, centre;
        int minX, maxX;
        /** Sample points: axis ends, strikes and break-evens inside the axis, the centre. */
        final TreeSet<Integer> xs = new TreeSet<>();
        /** Largest and smallest P/L on the axis (the curve is linear between the samples). */
        double maxValue, minValue;

        Curve(List<Leg> legs) {
            this.legs = legs;
        }

        int value(int x) {
            return (int) Math.round(valueAt(legs, x));
        }

        /** The area between the curve and 0 on the profit (sign > 0) or loss side, within [from, to]. */
        List<ChartPoint> area(int sign, int from, int to) {
            // The polygon starts at (from, 0) and returns to it, so it is closed. Samples on the
            // other side are clipped to 0, and because break-evens are samples, the clipped edges
            // meet the axis at them.
            List<ChartPoint> points = new ArrayList<>();
            boolean any = false;
            points.add(new ChartPoint(from, 0));
            // subSet needs from <= to, since TreeSet throws otherwise. from and to need not be
            // samples; the outline then runs straight from (from, 0) to the first sample.
            for (int x : xs.subSet(from, true, to, true)) {
                int v = value(x);
                int y = sign > 0 ? Math.max(v, 0) : Math.min(v, 0);
                any |= y != 0;
                points.add(new ChartPoint(x, y));
            }
            points.add(new ChartPoint(to, 0));
            points.add(new ChartPoint(from, 0));
            // A side that never leaves 0 yields an empty list rather than a flat outline, so
            // callers add nothing for it.
            if (!any) {
                points.clear();
            }
            return points;
        }
    }

    /** P/L curve, break-evens and x range of the legs. */
    /** The curve of a pair view's two options, each bought or sold as given; null until both are chosen. */
    static Curve pairCurve(PolicyPairView view, boolean buyLeft, boolean buyRight) {
        // Both options use the view's single lot count, and each premium is the view's price for
        // that side.
        StockInfo left = view.getLeftStock();
        StockInfo right = view.getRightStock();
        if (left == null || right == null) {
            return null;
        }
        List<Leg> legs = new ArrayList<>();
        legs.add(option(left, view.getLeftPrice(), buyLeft, view.getHandNum()));
        legs.add(option(right, view.getRightPrice(), buyRight, view.getHandNum()));
        return curve(legs);
    }

    /**
     * Works in passes: collect the strikes, find break-evens segment by segment, choose the axis
     * around them, then sample the axis and record the extremes.
     */
    static Curve curve(List<Leg> legs) {
        Curve c = new Curve(legs);
        TreeSet<Integer> strikes = new TreeSet<>();
        for (Leg leg : legs) {
            if (!leg.isStock) {
                strikes.add(leg.strike);
            }
        }
        c.strikes.addAll(strikes);

        // Break-evens: the P/L is linear between strikes, so each segment [a, b] (the last one
        // open to the right, the first one starting at price 0) has at most one zero.
        List<Integer> bounds = new ArrayList<>();
        // Starting the bounds at 0 makes the first segment run from price 0 to the lowest strike.
        // Strikes at or below 0 are skipped, so no segment has zero width and b - a never divides
        // by 0.
        bounds.add(0);
        for (int k : strikes) {
            if (k > 0) {
                bounds.add(k);
            }
        }
        TreeSet<Integer> zeros = new TreeSet<>();
        for (int i = 0; i < bounds.size(); i++) {
            double a = bounds.get(i);
            boolean last = i == bounds.size() - 1;
            // Beyond the last strike the P/L is linear, so any probe width gives its slope.
            double b = last ? a + 1000 : bounds.get(i + 1);
            double fa = valueAt(legs, a);
            double fb = valueAt(legs, b);
            double slope = (fb - fa) / (b - a);
            // A zero exactly at a strike is taken as is. At price 0 (i == 0) the check falls
            // through to the slope test, where root equals a and is rejected, so price 0 is never
            // a break-even.
            if (fa == 0 && i > 0) {
                zeros.add((int) Math.round(a));
            } else if (slope != 0) {
                // Example: one bought call with strike 100, price 10 and multiplier 1. Segment [0,
                // 100] is flat at -10 and has no root. In the last segment fa = -10 and fb = 990
                // at 1100, so the slope is 1 and the root 110 is kept.
                double root = a - fa / slope;
                // A root exactly at b fails the strict < here and is found by the next segment's
                // fa == 0 test instead.
                if (root > a && (last || root < b)) {
                    zeros.add((int) Math.round(root));
                }
            }
        }
        c.breakEvens.addAll(zeros);

        TreeSet<Integer> marks = new TreeSet<>(strikes);
        marks.addAll(zeros);
        int lo = marks.isEmpty() ? 0 : marks.first();
        int hi = marks.isEmpty() ? 0 : marks.last();
        // A span under 2, such as a single mark at 110, is widened by a tenth of lo, at least 1.
        // Here d = 11 gives lo 99, hi 121, centre 110 and the axis 88 .. 132.
        if (hi - lo < 2) {
            int d = Math.max(lo / 10, 1);
            lo -= d;
            hi += d;
        }
        int centre = (lo + hi) / 2;
        // Prices stay at or above 0: as in PayoffChartBuilder, a span reaching below 0 is
        // replaced by centre/2 .. centre·3/2.
        if (lo * 2 - centre < 0) {
            lo = centre / 2;
            hi = centre / 2 + centre;
        }
        c.lo = lo;
        c.hi = hi;
        c.centre = centre;
        c.minX = lo * 2 - centre;
        c.maxX = hi * 2 - centre;

        c.xs.add(c.minX);
        c.xs.add(c.maxX);
        c.xs.add(centre);
        for (int x : marks) {
            // Every strike inside the axis is a sample, so each bend of the piecewise linear P/L
            // is sampled. The extremes found below are therefore the true extremes over the axis.
            if (x > c.minX && x < c.maxX) {
                c.xs.add(x);
            }
        }
        c.maxValue = Double.NEGATIVE_INFINITY;
        c.minValue = Double.POSITIVE_INFINITY;
        for (int x : c.xs) {
            double v = valueAt(legs, x);
            c.maxValue = Math.max(c.maxValue, v);
            c.minValue = Math.min(c.minValue, v);
        }
        return c;
    }

    /**
     * Fills everything but the areas: x range and labels, y grid (top value lineCount, span
     * axisMax, nine tick labels after the caption), header/baseY from the first break-even in
     * range, upperText/lowerText with the largest profit and loss (0.00 when there is none).
     */
    static void fill(ChartData2 data, Curve c, int digits) {
        // Only reads the Curve. The data fields named here are overwritten, except baseY, which
        // changes only when a break-even lies in range.
        data.maxX = c.maxX;
        data.minX = c.minX;

        data.priceLabels.clear();
        // The price labels are lo, centre and hi in that order, each formatted with the contract's
        // digits, followed by the caption.
        data.priceLabels.add(DecimalUtils.formatFloatScaled((float) c.lo, digits, digits));
        data.priceLabels.add(DecimalUtils.formatFloatScaled((float) c.centre, digits, digits));
        data.priceLabels.add(DecimalUtils.formatFloatScaled((float) c.hi, digits, digits));
        data.priceLabels.add("股价");

        int top = Math.max((int) Math.round(c.maxValue), 0);
        int bottom = Math.min((int) Math.round(c.minValue), 0);
        // row is the number of grid steps below 0: 0 when nothing is negative, 8 when nothing is
        // positive, otherwise in proportion and kept within 1..7.
        int row;
        float step;
        if (bottom == 0) {
            row = 0;
            step = top / 8f;
        } else if (top == 0) {
            row = 8;
            step = -bottom / 8f;
        } else {
            // Example: top 300 and bottom -100 give unit 50 and row = round(100 / 50) = 2. Then
            // step = max(300 / 6, 100 / 2) = 50, and the labels run 300, 250, .. 0, .. -100.
            float unit = (top - bottom) / 8f;
            row = Math.round(-bottom / unit);
            row = Math.min(Math.max(row, 1), 7);
            step = Math.max(top / (float) (8 - row), -bottom / (float) row);
        }
        // A curve flat at 0 gives step 0; the floor of 1 keeps the labels distinct and axisMax
        // nonzero.
        if (step < 1) {
            step = 1;
        }
        data.profitLabels.clear();
        data.profitLabels.add("损益值");
        // Nine values follow the caption, from (8 - row)·step down to -row·step, so the value 0
        // sits row steps above the last label.
        for (int i = 8 - row; i >= -row; i--) {
            data.profitLabels.add(new BigDecimal(i * step).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
        }
        // In the example above, lineCount is 7 × 50 = 350, one step over the top label. axisMax is
        // 500, and axisMin is 350 - 500 = -150, one step under the bottom label.
        data.lineCount = new BigDecimal((9 - row) * step).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        data.axisMax = new BigDecimal(10 * step).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        data.axisMin = data.lineCount - data.axisMax;

        data.header = null;
        // breakEvens is ascending, so the lowest break-even strictly inside the axis becomes the
        // header; with none in range the header stays null.
        for (int be : c.breakEvens) {
            if (be > c.minX && be < c.maxX) {
                data.header = DecimalUtils.formatFloatScaled((float) be, digits, digits);
                data.baseY = be;
                break;
            }
        }

        // Extremes over the axis are given in valueAt's units and rounded half up to two decimals.
        // A side with no profit or no loss shows 0.00.
        data.upperText = c.maxValue <= 0 ? "0.00"
                : new BigDecimal(c.maxValue).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        data.lowerText = c.minValue >= 0 ? "0.00"
                : new BigDecimal(c.minValue).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
    }
}
