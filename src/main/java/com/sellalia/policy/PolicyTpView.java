/*
 * Draws a two-stock profit-and-loss chart with three filled series and up to two break-even
 * captions, driven by a TpDataHelper built with this view. setStock stores both legs and the type
 * and prices both legs with one flag chosen by type. Every setter then refreshes the helper.
 * setData copies a ChartData into the inherited labels and mapping fields, also forwarding
 * cursorText as the right-hand label, then notifies the listener and redraws. Colors and caption
 * positions depend on the type, with types 6 and 7 handled apart.
 */
package com.sellalia.policy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.sellalia.AppResources.ColorResources;
import com.sellalia.bean.StockInfo;
import com.sellalia.profit.ChartData;
import com.sellalia.profit.PriceSelector;
import com.sellalia.profit.TpDataHelper;

public class PolicyTpView extends PolicyView implements PolicyPairView {
    private final TpDataHelper dataHelper = new TpDataHelper(this);
    private StockInfo leftStock;
    private StockInfo rightStock;
    private int type;
    private int leftPrice;
    private int rightPrice;
    private int handNum = 1;
    private ChartData data;

    public PolicyTpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public StockInfo getLeftStock() {
        return leftStock;
    }

    @Override
    public StockInfo getRightStock() {
        return rightStock;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public int getHandNum() {
        return handNum;
    }

    @Override
    public int getLeftPrice() {
        return leftPrice;
    }

    @Override
    public int getRightPrice() {
        return rightPrice;
    }

    public void setStock(StockInfo leftStock, StockInfo rightStock, int type) {
        this.leftStock = leftStock;
        this.rightStock = rightStock;
        this.type = type;
        // Type 6 prices both legs with flag true and every other type with false. Each call resets
        // both prices.
        if (type == 6) {
            leftPrice = PriceSelector.selectPrice(leftStock, true);
            rightPrice = PriceSelector.selectPrice(rightStock, true);
        } else {
            leftPrice = PriceSelector.selectPrice(leftStock, false);
            rightPrice = PriceSelector.selectPrice(rightStock, false);
        }
        dataHelper.refresh();
    }

    public void setHandNum(int handNum) {
        this.handNum = handNum;
        dataHelper.refresh();
    }

    public void setLeftPrice(int leftPrice) {
        this.leftPrice = leftPrice;
        dataHelper.refresh();
    }

    public void setRightPrice(int rightPrice) {
        this.rightPrice = rightPrice;
        dataHelper.refresh();
    }

    @Override
    public void setData(ChartData data) {
        this.data = data;

        xLabels.clear();
        xLabels.addAll(this.data.priceLabels);

        yLabels.clear();
        yLabels.addAll(this.data.profitLabels);

        maxValue = this.data.maxX;
        minValue = this.data.minX;
        pivot = this.data.lineCount;
        scale = this.data.axisMax;
        dataSet.leftText = data.header;
        // Unlike the other views here, this one also fills rightText, taking it from the cursor
        // caption.
        dataSet.rightText = data.cursorText;
        dataSet.topText = data.upperText;
        dataSet.bottomText = data.lowerText;

        if (null != resultListener) {
            resultListener.onResult(dataSet);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Series and captions are skipped until setData has run, because drawFrame dereferences
        // data without checking it.
        if (data != null) {
            drawFrame(canvas);
        }
    }

    private void drawFrame(Canvas canvas) {
        int upperColor;
        // The upper and lower series share one color: up for type 6, down for all other types.
        if (type == 6) {
            upperColor = resources.getColor(ColorResources.ql_price_up);
        } else {
            upperColor = resources.getColor(ColorResources.ql_price_down);
        }

        int curveColor;
        // For type 7 the middle curve follows the sign of changeValue: positive is up, negative is
        // down. Type 6 is down. Every remaining case, including type 7 with changeValue 0, is up.
        if (type == 7 && data.changeValue > 0) {
            curveColor = resources.getColor(ColorResources.ql_price_up);
        } else if (type == 7 && data.changeValue < 0) {
            curveColor = resources.getColor(ColorResources.ql_price_down);
        } else if (type == 6) {
            curveColor = resources.getColor(ColorResources.ql_price_down);
        } else {
            curveColor = resources.getColor(ColorResources.ql_price_up);
        }

        Paint paint = getFillPaint();
        paint.setColor(upperColor);
        drawSeries(canvas, paint, data.upperPoints);

        paint.setColor(upperColor);
        drawSeries(canvas, paint, data.lowerPoints);

        paint.setColor(curveColor);
        drawSeries(canvas, paint, data.middlePoints);

        if (!TextUtils.isEmpty(data.header)) {
            paint.setColor(resources.getColor(ColorResources.ql_text_main));
            paint.setTextSize(28);

            float x;
            // Type 6 starts the header caption at the break-even x taken from baseY; other types
            // start it at the left edge of the plot. Either way the caption sits 8 px above the
            // profit-0 line.
            if (type == 6) {
                float xHelper = plotWidth / (maxValue - minValue);
                float xHelperA = data.baseY - minValue;
                float xHelperB = xHelper * xHelperA;
                x = plotLeft + 2.0F + xHelperB;
            } else {
                float startxHelper = plotLeft + 2.0F;
                x = startxHelper;
            }

            float yHelper = plotHeight / scale;
            float yHelperA = yHelper * pivot;
            float yHelperB = 20.0F + yHelperA;
            float y = yHelperB;

            String upperText = "盈亏平衡点:" + data.header;
            canvas.drawText(upperText, x, y - 8, paint);
        }

        // cursor
        if (!TextUtils.isEmpty(data.cursorText)) {
            paint.setColor(resources.getColor(ColorResources.ql_text_main));
            paint.setTextSize(28);

            float x;
            // The cursor caption ends 10 px left of its anchor. For type 6 the anchor is the right
            // edge of the plot; for other types it is cursorValue mapped onto the x range.
            // Example: plotLeft 100, plotWidth 680, range 0..100 and cursorValue 50 give an anchor
            // of 442.
            if (type == 6) {
                float startxHelper = plotLeft + 2.0F;
                x = startxHelper + plotWidth;
            } else {
                float startxHelper = plotLeft + 2.0F;
                x = startxHelper + (plotWidth / (maxValue - minValue))
                        * (data.cursorValue - minValue);
            }

            // This caption uses the same "break-even point:" prefix as the header caption.
            String upperText = "盈亏平衡点:" + data.cursorText;

            float yHelper = plotHeight / scale;
            float yHelperA = yHelper * pivot;
            float yHelperC = yHelperA + 20.0F;
            // The baseline is one text height below the profit-0 line, so this caption clears the
            // header caption drawn 8 px above that line.
            float yHelperB = yHelperC + getTextHeight(paint);
            float y = yHelperB;

            float right = x - measureText(paint, upperText) - 10;
            canvas.drawText(upperText, right, y, paint);
        }
    }

}
