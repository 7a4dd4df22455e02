/*
 * Draws a filled profit-and-loss chart for a pair of stocks, using an NzdDataHelper created in the
 * constructor with this view. setStock stores both legs and the type, picks a price for each leg
 * and refreshes. The hand-count and per-leg price setters also refresh after storing. setData
 * copies a ChartData into the inherited labels and mapping fields, notifies any listener and
 * invalidates. onDraw adds two series and a break-even caption over the background drawn by
 * PolicyView.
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
import com.sellalia.profit.NzdDataHelper;
import com.sellalia.profit.PriceSelector;

public class PolicyNzdView extends PolicyView implements PolicyPairView {
    private NzdDataHelper dataHelper = null;

    private ChartData data = null;

    private StockInfo leftStock;
    private StockInfo rightStock;
    private int type;
    private int leftPrice;
    private int rightPrice;
    private int handNum = 1;

    public PolicyNzdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dataHelper = new NzdDataHelper(this);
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

        // Type 12 prices the left leg with flag true and the right leg with false; every other
        // type swaps the flags. Both prices are reset on each call, which discards values given to
        // setLeftPrice or setRightPrice.
        if (type == 12) {
            leftPrice = PriceSelector.selectPrice(leftStock, true);
            rightPrice = PriceSelector.selectPrice(rightStock, false);
        } else {
            leftPrice = PriceSelector.selectPrice(leftStock, false);
            rightPrice = PriceSelector.selectPrice(rightStock, true);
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

        // drawFrame reads this range straight from data, while drawSeries uses these copies, so
        // keep the two in step.
        maxValue = this.data.maxX;
        minValue = this.data.minX;
        pivot = this.data.lineCount;
        scale = this.data.axisMax;

        dataSet.leftText = data.header;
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
        // This is a private method of this class and does not override PolicyView's drawFrame,
        // which super.onDraw still runs for the y labels.
        drawFrame(canvas);
    }

    private void drawFrame(Canvas canvas) {
        if (data != null) {
            Paint paint = getFillPaint();
            paint.setColor(resources.getColor(ColorResources.ql_price_down));
            drawSeries(canvas, paint, data.upperPoints);

            paint.setColor(resources.getColor(ColorResources.ql_price_up));
            drawSeries(canvas, paint, data.lowerPoints);

            if (!TextUtils.isEmpty(data.header)) {
                // The caption anchor is baseY mapped onto the x range, at the profit-0 height 20 +
                // lineCount * plotHeight / axisMax. The text sits 8 px above that height.
                float yWidth = plotWidth / (data.maxX - data.minX);
                float x2 = yWidth * (data.baseY - data.minX);
                float x1 = plotLeft + 2.0F;
                float x = x1 + x2;

                float yHeight = plotHeight / data.axisMax;
                float y2 = yHeight * data.lineCount;
                float y = 20.0F + y2;

                paint.setColor(resources.getColor(ColorResources.ql_text_main));
                paint.setTextSize(28);

                String text = "盈亏平衡点:" + data.header;
                // Type 12 puts the caption left of the break-even x so that it ends there; other
                // types start it at that x.
                if (type == 12) {
                    canvas.drawText(text, x - measureText(paint, text), y - 8,
                            paint);
                } else {
                    canvas.drawText(text, x, y - 8, paint);
                }
            }
        }
    }
}
