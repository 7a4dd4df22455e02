/*
 * Draws the empty grid behind an intraday chart: two outlined areas with dashed lines splitting
 * them into quarters. onSizeChanged calls layoutGrid, which works out all public geometry from the
 * size and textSize. onDraw then draws from those fields and recomputes them first if no size has
 * been applied yet. textSize comes from a dimension resource in init, which every constructor
 * calls.
 */
package com.sellalia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.sellalia.AppResources;

/**
 * 分时走势背景表格: a price area of 4 rows on top and a volume area of 2 rows below it, with a gap
 * of about one and a half text lines between them for the time labels. Subclasses draw the lines
 * and labels on top after super.onDraw, using the geometry fields, which are set whenever the
 * size changes.
 */
public class TrendGridChart extends View {

    private static final PathEffect dashEffect = new DashPathEffect(new float[]{8, 8, 8, 8}, 1);

    /**
     * The default of 22 is always replaced by the resource value in init. It sets the gap between
     * the two areas.
     */
    public float textSize = 22;
    public float leftMargin = 3;
    public int rightMargin = 3;
    /**
     * This field and those below it are written only by layoutGrid, and subclasses read them to
     * place their own drawing.
     */
    public float plotWidth;
    public float centerX;
    public float rowHeight;
    public float priceTop = 2;
    public float priceHeight;
    public float volumeTop;
    public float volumeHeight;
    public float volumeBottom;
    /** Top and bottom of the whole chart (price area to volume area). */
    public float areaTop;
    public float areaBottom;
    /** Bounds of the price area. */
    public Rect rect = new Rect();

    public TrendGridChart(Context context) {
        super(context);
        init(context);
    }

    public TrendGridChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TrendGridChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        textSize = context.getResources().getDimension(AppResources.DimenResources.text_coordinate);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutGrid(w, h);
    }

    /**
     * Example with width 300, height 400 and textSize 20: plotWidth is 294, the gap is 30,
     * rowHeight is (400-2-30-2)/6 = 61, the price area runs from 2 to 246, and the volume area
     * runs from 276 to 398. The last 2 px leave room for the frame stroke.
     */
    private void layoutGrid(int width, int height) {
        plotWidth = width - leftMargin - rightMargin;
        centerX = leftMargin + plotWidth / 2;
        float gap = textSize * 1.5f;
        rowHeight = (height - priceTop - gap - 2) / 6;
        priceHeight = rowHeight * 4;
        volumeTop = priceTop + priceHeight + gap;
        volumeHeight = rowHeight * 2;
        volumeBottom = volumeTop + volumeHeight;
        areaTop = priceTop;
        areaBottom = volumeBottom;
        // The float edges are truncated to ints, so rect can sit up to a pixel inside the drawn
        // frame.
        rect.set((int) leftMargin, (int) priceTop, (int) (width - rightMargin), (int) (priceTop + priceHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Covers a draw that happens before any size change was seen, or a non-positive plot
        // width.
        if (plotWidth <= 0) {
            layoutGrid(getWidth(), getHeight());
        }
        float right = leftMargin + plotWidth;
        // New paints are made on every draw, and the frame stroke is 2 px wide.
        Paint frame = new Paint();
        frame.setColor(Color.GRAY);
        frame.setStrokeWidth(2);
        frame.setStyle(Paint.Style.STROKE);
        canvas.drawRect(leftMargin, priceTop, right, priceTop + priceHeight, frame);
        canvas.drawRect(leftMargin, volumeTop, right, volumeBottom, frame);

        Paint dash = new Paint();
        dash.setColor(Color.GRAY);
        dash.setStyle(Paint.Style.STROKE);
        dash.setAntiAlias(true);
        dash.setPathEffect(dashEffect);
        // Three dashed lines split the price area into its 4 rows, and the single line after the
        // loop splits the volume area into its 2 rows.
        for (int i = 1; i < 4; i++) {
            float y = priceTop + rowHeight * i;
            canvas.drawLine(leftMargin, y, right, y, dash);
        }
        canvas.drawLine(leftMargin, volumeTop + rowHeight, right, volumeTop + rowHeight, dash);
        // Three vertical dashed lines at each quarter of the width cross both areas.
        for (int i = 1; i < 4; i++) {
            float x = leftMargin + plotWidth / 4 * i;
            canvas.drawLine(x, priceTop, x, priceTop + priceHeight, dash);
            canvas.drawLine(x, volumeTop, x, volumeBottom, dash);
        }
    }

    /**
     * 返回指定画笔的文字高度 (descent minus ascent)
     */
    public float measureTextHeight(Paint paint) {
        FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative, so this gives the full line height from the top of the glyphs to
        // their bottom.
        return fm.descent - fm.ascent;
    }
}
