/*
 * One payoff chart container shared by several builders: each writes only its own group of fields,
 * and the view reads the group its builder filled. Because an instance is reused between
 * calculations, clear resets every group together with the inherited fields, so a builder never
 * sees values left by another.
 */
package com.sellalia.profit;

import java.util.ArrayList;
import java.util.List;

/**
 * Payoff chart of a two-contract strategy. The fields inherited from ChartData2 (price and profit
 * labels, maxX/minX, upper/lower points, header) are shared by the builders and data helpers; the
 * rest are written by one builder each, under the names that builder uses.
 */
public class ChartData extends ChartData2 {

    // SpreadGraphBuilder, ArbitrageGraphBuilder
    public int breakEven;
    public int breakEven2;
    public String breakEvenText = "";
    public String breakEvenText2 = "";
    public int maxProfit;
    public int minProfit;
    public String maxProfitText = "";
    public String minProfitText = "";
    public int axisTop;
    public int axisRange;
    /**
     * List fields are final and only ever cleared, so anything holding one of these lists sees the
     * same list object across calculations.
     */
    public final List<ChartPoint> firstRegion = new ArrayList<>();
    public final List<ChartPoint> secondRegion = new ArrayList<>();
    public final List<ChartPoint> thirdRegion = new ArrayList<>();

    // ProfitChartCalculator
    public int breakEvenPrice;
    public int breakEvenPrice2;
    public int chartMaxX;
    public int chartMinX;
    public int syzMax;
    public int syzMin;
    public int yMax;
    public String maxValueText = "";
    public String minValueText = "";
    public final List<ChartPoint> profitArea = new ArrayList<>();
    public final List<ChartPoint> lossArea = new ArrayList<>();
    public final List<ChartPoint> extraArea = new ArrayList<>();

    // ProfitChartCalculator, ProfitLossChart
    public int yRange;
    public final List<String> xLabels = new ArrayList<>();
    public final List<String> yLabels = new ArrayList<>();

    // PayoffChartBuilder
    public int breakEvenPoint1;
    public int breakEvenPoint2;
    public String breakEvenText1 = "";
    public int xAxisMax;
    public int xAxisMin;
    public int yAxisTop;
    public int yAxisRange;
    public int maxIncome;
    public int minIncome;
    public final List<String> xAxisLabels = new ArrayList<>();
    public final List<String> yAxisLabels = new ArrayList<>();

    // PayoffChartBuilder, ProfitLossChart
    public final List<ChartPoint> profitPoints = new ArrayList<>();
    public final List<ChartPoint> lossPoints = new ArrayList<>();

    // ProfitLossChart
    public int breakEven1;
    public String breakEven1Text = "";
    public String breakEven2Text = "";
    public int yTop;
    public int maxProfitLoss;
    public int minProfitLoss;

    // Third area of a pair chart (drawn in the loss colour); PayoffChartBuilder and
    // ProfitLossChart leave it empty.
    public final List<ChartPoint> secondLossSeries = new ArrayList<>();

    // TpDataHelper: the area between the strikes, the second break-even and the P/L there
    public final List<ChartPoint> middlePoints = new ArrayList<>();
    /**
     * Starts as null, unlike the other texts, which start empty.
     */
    public String cursorText;
    public int cursorValue;
    public int changeValue;

    /**
     * Empties every list and sets every number to 0 and every text back to its initial value,
     * so nothing from the previous calculation is left over.
     */
    @Override
    public void clear() {
        super.clear();
        // The inherited numbers and texts are set to 0 and empty here as well, after
        // super.clear(), whatever the parent's clear does.
        baseY = maxX = minX = axisMax = axisMin = lineCount = 0;
        upperText = lowerText = "";

        // Each chain sets all its fields to the same value; a new field added to a group must also
        // join the matching chain here, or it keeps the previous calculation's value.
        breakEven = breakEven2 = maxProfit = minProfit = axisTop = axisRange = 0;
        breakEvenText = breakEvenText2 = maxProfitText = minProfitText = "";
        firstRegion.clear();
        secondRegion.clear();
        thirdRegion.clear();

        breakEvenPrice = breakEvenPrice2 = chartMaxX = chartMinX = syzMax = syzMin = yMax = 0;
        maxValueText = minValueText = "";
        profitArea.clear();
        lossArea.clear();
        extraArea.clear();

        yRange = 0;
        xLabels.clear();
        yLabels.clear();

        breakEvenPoint1 = breakEvenPoint2 = xAxisMax = xAxisMin = yAxisTop = yAxisRange = 0;
        maxIncome = minIncome = 0;
        breakEvenText1 = "";
        xAxisLabels.clear();
        yAxisLabels.clear();

        profitPoints.clear();
        lossPoints.clear();

        breakEven1 = yTop = maxProfitLoss = minProfitLoss = 0;
        breakEven1Text = breakEven2Text = "";
        // Cleared even when the last builder left it empty, so a chart drawn after a pair chart
        // shows no stale third area.
        secondLossSeries.clear();

        middlePoints.clear();
        // Goes back to null rather than empty, matching its initial value.
        cursorText = null;
        cursorValue = changeValue = 0;
    }
}
