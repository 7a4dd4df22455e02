/*
 * Adds axis labels and series drawing on top of the PolicyChartView background, and holds the
 * state that the chart subclasses fill from their data. A subclass sets the label lists and
 * mapping fields, then invalidates. onDraw draws the background through super, then the x labels,
 * then the y labels. After that, each subclass's onDraw adds filled series through drawSeries and
 * passes dataSet to the single registered ResultListener.
 */
package com.sellalia.policy;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.sellalia.AppResources.ColorResources;
import com.sellalia.profit.ChartLabels;
import com.sellalia.profit.ChartPoint;
import com.sellalia.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class PolicyView extends PolicyChartView {
    private static final String TAG = PolicyView.class.getSimpleName();

    final Resources resources;

    final ChartLabels dataSet = new ChartLabels();

    final List<String> xLabels;
    final List<String> yLabels;

    /**
     * maxValue and minValue give the data's x range, with minValue at the plot's left and maxValue
     * at its right. Vertically, a y value equal to pivot lands at the top of the plot and a value
     * of pivot - scale lands at plotBottom.
     */
    int maxValue;
    int minValue;
    int pivot;
    int scale;

    PolicyView.ResultListener resultListener;

    public PolicyView(Context context, AttributeSet attrs) {
        super(context, attrs);

        resources = context.getResources();
        xLabels = new ArrayList<String>();
        yLabels = new ArrayList<String>();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Both helpers here are private, so they hide the PolicyChartView methods of the same
        // names instead of overriding them; super.onDraw has already run those.
        drawGrid(canvas);

        drawFrame(canvas);
    }

    /**
     * Y轴坐标值
     */
    private void drawFrame(Canvas canvas) {
        // Nothing is drawn until a subclass's setData has filled the list.
        if (yLabels == null || yLabels.size() == 0) {
            return;
        }
        DebugLog.logInfo(TAG, "----绘制Y轴坐标----");

        Paint paint = new Paint();
        float textSize = 22f;
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);

        int index = 0;
        for (String text : yLabels) {
            // Labels are right-aligned 6 px left of the y axis and spaced one grid row apart from
            // the top margin. The first label belongs to the top line, and an 11th label would
            // land on the bottom axis.
            float x = plotLeft - this.measureText(paint, text) - 6;

            float y = 20 + yStep * index + getTextHeight(paint) / 2
                    - 6;
            // A label containing a minus sign is drawn in the down color. "0" and the "损益值"
            // (profit/loss value) heading use the skin's main text color, and all other labels use
            // the up color.
            if (text.contains("-")) {
                int color = resources.getColor(ColorResources.ql_price_down);
                paint.setColor(color);
            } else if (TextUtils.equals(text, "0") || TextUtils.equals(text, "损益值")) {
                paint.setColor(cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(ColorResources.ql_text_main));
            } else {
                int color = resources.getColor(ColorResources.ql_price_up);
                paint.setColor(color);
            }

            canvas.drawText(text, x, y, paint);

            index++;
        }
    }

    /**
     * X轴坐标值
     */
    private void drawGrid(Canvas canvas) {
        if (xLabels == null || xLabels.size() == 0) {
            return;
        }
        DebugLog.logInfo(TAG, "----绘制X轴坐标----");

        Paint paint = new Paint();
        paint.setColor(cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(ColorResources.ql_text_main));
        float textSize = 22f;
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);

        float y = 60;
        float height = getTextHeight(paint);
        // Centers the label line in the 60 px band below the x axis, which matches bottomMargin.
        float startY = plotBottom + (y - height) / 2 + textSize;

        int handCount = xLabels.size();

        int index = 0;
        for (String text : xLabels) {
            index++;

            // index is 1-based, so label k sits 2k grid columns from plotLeft; with plotLeft 100
            // and xStep 85 that is 270, 440, 610 and 780. Each label is centered on its position
            // except the last, which ends there so it stays inside the plot.
            if (index == handCount) {
                float xHelper = plotLeft + xStep * 2 * index;
                float x = xHelper - this.measureText(paint, text);

                float y2 = startY;
                canvas.drawText(text, x, y2, paint);
            } else {
                float xHelper = plotLeft + xStep * 2 * index;
                float widthHelper = xHelper - measureText(paint, text) / 2;
                float x = widthHelper;

                float y1 = startY;
                canvas.drawText(text, x, y1, paint);
            }
        }
    }

    /**
     * 获取画图的时候画笔
     *
     * @return
     */
    Paint getFillPaint() {
        Paint paint = new Paint();
        // The corner effect rounds the joins of filled paths with a 2 px radius.
        paint.setPathEffect(new CornerPathEffect(2));

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2f);
        return paint;
    }

    void drawSeries(Canvas canvas, Paint paint, List<ChartPoint> points) {
        if (points == null || points.size() == 0) {
            return;
        }
        Path path = new Path();
        int index = 0;
        for (ChartPoint point : points) {
            // xValue is mapped linearly from 2 px past plotLeft, and y uses the pivot/scale
            // mapping. With plotHeight 500, scale 10 and pivot 6, a yValue of 0 lands at y 320.
            float x = plotLeft + 2.0F
                    + (plotWidth / (maxValue - minValue))
                    * (point.xValue - minValue);

            float yHelper = plotHeight / scale;
            float yHelperA = pivot - point.yValue;
            float y = yHelperA * yHelper + 20;

            if (index == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
            index++;
        }
        // Closing the path joins the last point back to the first, so each series is filled as one
        // polygon.
        path.close();
        canvas.drawPath(path, paint);
    }

    float measureText(Paint paint, String text) {
        return paint.measureText(text);
    }

    float getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Returns the full line height from ascent to descent, which the callers use to center and
        // stack text.
        return fm.descent - fm.ascent;
    }

    public void setOnResultListener(PolicyView.ResultListener listener) {
        // Only one listener is kept; each call replaces the previous one.
        resultListener = listener;
    }

    public interface ResultListener {
        void onResult(ChartLabels data);
    }

}
