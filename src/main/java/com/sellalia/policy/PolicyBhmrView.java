/*
 * Draws a filled profit-and-loss chart for one stock, recomputed by a BhmrDataHelper that is built
 * with this view. Each setter stores its field and calls refresh() on the helper. setData copies a
 * ChartData2 into PolicyView's label lists and mapping fields, notifies any ResultListener and
 * invalidates. Drawing adds the two series and a break-even caption on top of the inherited
 * background and axis labels.
 */
package com.sellalia.policy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.sellalia.AppResources.ColorResources;
import com.sellalia.bean.StockInfo;
import com.sellalia.profit.BhmrDataHelper;
import com.sellalia.profit.ChartData2;
import com.sellalia.profit.PriceSelector;

public class PolicyBhmrView extends PolicyView implements PolicyCbjView {
    /**
     * Every setter ends with refresh() on this helper, after its own field has been assigned.
     */
    private final BhmrDataHelper dataHelper = new BhmrDataHelper(this);
    private StockInfo stock = null;
    private int price;
    private int handNum = 1;
    private String cbj = null;
    private ChartData2 data;

    public PolicyBhmrView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public StockInfo getStock() {
        return stock;
    }

    public void setStock(StockInfo stock) {
        this.stock = stock;
        // The price is taken from the stock with flag true, opposite to PolicyBdmcView. Any
        // earlier setPrice value is lost on each setStock.
        price = PriceSelector.selectPrice(stock, true);
        dataHelper.refresh();
    }

    @Override
    public String getCbj() {
        return cbj;
    }

    public void setCbj(String cbj) {
        this.cbj = cbj;
        dataHelper.refresh();
    }

    @Override
    public int getHandNum() {
        return handNum;
    }

    public void setHandNum(int handNum) {
        this.handNum = handNum;
        dataHelper.refresh();
    }

    @Override
    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
        dataHelper.refresh();
    }

    @Override
    public void setData(ChartData2 data) {
        this.data = data;

        xLabels.clear();
        xLabels.addAll(this.data.priceLabels);

        yLabels.clear();
        yLabels.addAll(this.data.profitLabels);

        // drawSeries and the caption below read these copies rather than the data fields: x range
        // to maxValue/minValue, lineCount to pivot, axisMax to scale.
        maxValue = this.data.maxX;
        minValue = this.data.minX;
        pivot = this.data.lineCount;
        scale = this.data.axisMax;

        dataSet.leftText = data.header;
        dataSet.topText = data.upperText;
        dataSet.bottomText = data.lowerText;

        // The labels are pushed only if a listener was registered through setOnResultListener.
        if (null != resultListener) {
            resultListener.onResult(dataSet);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (data != null) {
            Paint paint = getFillPaint();
            // The upper series uses the down color and the lower series the up color, the same
            // choice as PolicyBdmcView.
            paint.setColor(resources.getColor(ColorResources.ql_price_down));
            drawSeries(canvas, paint, data.upperPoints);

            paint.setColor(resources.getColor(ColorResources.ql_price_up));
            drawSeries(canvas, paint, data.lowerPoints);

            if (!TextUtils.isEmpty(data.header)) {
                // The caption is right-aligned so it ends at baseY on the x axis, sitting 8 px
                // above the profit-0 line. Example: plotLeft 100, plotWidth 680, range 0..100,
                // baseY 40 gives x = 102 + 6.8 * 40 = 374.
                float yWidth = plotWidth / (maxValue - minValue);
                float x2 = yWidth * (data.baseY - minValue);
                float x1 = plotLeft + 2.0F;
                float x = x1 + x2;

                float yHeight = plotHeight / scale;
                float y2 = yHeight * pivot;
                float y = 20.0F + y2;

                paint.setColor(resources.getColor(ColorResources.ql_text_main));
                paint.setTextSize(28);

                // The label is "break-even point:" plus the header.
                String text = "盈亏平衡点:" + data.header;
                canvas.drawText(text, x - measureText(paint, text), y - 8,
                        paint);
            }
        }
    }
}
