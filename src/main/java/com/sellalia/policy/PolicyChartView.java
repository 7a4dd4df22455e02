/*
 * Draws the empty chart that the policy views build on: a white plot rectangle, black left and
 * bottom axes, and a dashed grid of 8 columns by 10 rows. Every onDraw pass first recomputes the
 * plot geometry from the current view size, then draws the frame and grid. Subclasses call
 * super.onDraw first, so plotLeft, plotBottom, plotHeight, plotWidth, xStep and yStep are current
 * when they map their data.
 */
package com.sellalia.policy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

public class PolicyChartView extends View {

    /**
     * Dashes of 8 px with 6 px gaps, phase 1; the effect is static, so one instance is shared by
     * all charts.
     */
    private static final PathEffect dashEffect = new DashPathEffect(new float[] { 8, 6, 8, 6}, 1);

    // 网格步长及Plot绘制区域(左、下、高、宽)
    float xStep;
    float yStep;
    /**
     * These fields are package-private; PolicyView and the chart subclasses read them to place
     * points and labels.
     */
    float plotLeft;
    float plotBottom;
    float plotHeight;
    float plotWidth;

    private int viewWidth;

    final float labelOffset = 22f;

    final float rightMargin = 20;

    final float bottomMargin = 60;
    private final float topMargin = 20;

    public PolicyChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 背景设为透明
        setBackgroundResource(android.R.color.transparent);

        computeLayout();
        drawFrame(canvas);
    }

    /**
     * 计算绘制的一些标准
     */
    private void computeLayout() {
        int viewHeight = getHeight();
        viewWidth = getWidth();

        // For an 800x600 view this gives plotLeft 100 and plotBottom 540. plotHeight is 520 (600
        // minus top 20 and bottom 60), plotWidth is 680, yStep is 52 and xStep is 85.
        plotLeft = viewWidth / 8f;
        plotBottom = viewHeight - bottomMargin;

        plotHeight = viewHeight - topMargin - bottomMargin;
        plotWidth = viewWidth - plotLeft - rightMargin;

        yStep = plotHeight / 10;
        xStep = plotWidth / 8;
    }

    /**
     * 绘制一个框框
     *
     * @param canvas
     */
    private void drawFrame(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);

        float right = viewWidth - rightMargin;
        canvas.drawRect(plotLeft, topMargin, right, plotBottom, paint);

        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(4.0f);

        // yAxis
        canvas.drawLine(plotLeft, topMargin, plotLeft, plotBottom, paint);
        // xAxis
        canvas.drawLine(plotLeft, plotBottom, right, plotBottom, paint);

        drawGrid(canvas);
    }

    private void drawGrid(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStrokeWidth(1f);
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setPathEffect(dashEffect);

        // These hold the column count (8) and the row count (10) used by computeLayout. The loops
        // draw only the 7 and 9 interior lines, since the axes and the rectangle edges bound the
        // rest.
        int handNum = 8;
        int nzdPriceNum = 10;

        for (int i = 1; i <= handNum - 1; i++) {
            // Vertical lines start 2 px right of plotLeft, the same offset that drawSeries adds to
            // every x.
            float startX = plotLeft + 2.0F + xStep * i;
            float stopX = plotLeft + 2.0F + xStep * i;
            float startY = topMargin;
            float stopY = plotBottom;

            canvas.drawLine(startX, startY, stopX, stopY, paint);
        }

        for (int j = 1; j <= nzdPriceNum - 1; j++) {
            float startY = topMargin + yStep * j;
            float stopY = topMargin + yStep * j;
            float stopX = viewWidth - rightMargin;
            float startX = plotLeft + 2.0F;

            canvas.drawLine(startX, startY, stopX, stopY, paint);
        }
    }
}
