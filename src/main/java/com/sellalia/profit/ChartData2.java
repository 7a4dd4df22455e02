/*
 * Plain holder for chart polygons, tick labels, axis bounds and texts. clear empties the four
 * lists and nulls header, but it leaves every int field and the upper and lower texts unchanged.
 */
package com.sellalia.profit;

import java.util.ArrayList;
import java.util.List;

public class ChartData2 {

    public void clear() {
        upperPoints.clear();
        lowerPoints.clear();
        priceLabels.clear();
        profitLabels.clear();
        header = null;
    }

    public int baseY;

    public final List<ChartPoint> upperPoints = new ArrayList<>();

    public final List<ChartPoint> lowerPoints = new ArrayList<>();

    public final List<String> priceLabels = new ArrayList<>();

    public final List<String> profitLabels = new ArrayList<>();

    public int maxX;

    public int minX;

    public int axisMax;

    public int axisMin;

    public int lineCount;

    public String upperText = "";

    public String lowerText = "";

    public String header;
}
