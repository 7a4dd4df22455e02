/*
 * Draws a filled profit-and-loss chart for one stock, with the numbers supplied by a
 * BdmcDataHelper that is built with this view. Each setter stores its value and then calls
 * dataHelper.refresh(). setData copies a ChartData2 into the inherited labels and mapping fields,
 * passes the ChartLabels to any listener and asks for a redraw. onDraw lets PolicyView draw the
 * background and axis labels first, then adds two filled series and a break-even caption.
 */
package com.sellalia.policy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.sellalia.AppResources.ColorResources;
import com.sellalia.bean.StockInfo;
import com.sellalia.profit.BdmcDataHelper;
import com.sellalia.profit.ChartData2;
import com.sellalia.profit.PriceSelector;

public class PolicyBdmcView extends PolicyView implements PolicyCbjView {
    /**
     * Each setter below assigns its field before it calls refresh() on this helper, so the stored
     * state is already updated when the refresh runs.
     */
    private final BdmcDataHelper dataHelper = new BdmcDataHelper(this);
    private StockInfo stock = null;
    private int price;
    private int handNum = 1;
    private String cbj = null;

    private ChartData2 data;

    public PolicyBdmcView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public StockInfo getStock() {
        return stock;
    }

    public void setStock(StockInfo stock) {
        this.stock = stock;
        // Every setStock call resets the price from the new stock, so a value passed to setPrice
        // earlier is overwritten. This view passes false, where PolicyBhmrView passes true.
        this.price = PriceSelector.selectPrice(stock, false);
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

        // The names change on copy: the x range goes to maxValue/minValue, lineCount goes to pivot
        // and axisMax goes to scale. PolicyView.drawSeries uses these copies to map every point.
        maxValue = this.data.maxX;
        minValue = this.data.minX;
        pivot = this.data.lineCount;
        scale = this.data.axisMax;

        dataSet.leftText = data.header;
        dataSet.topText = data.upperText;
        dataSet.bottomText = data.lowerText;

        // The listener is optional, and when present it receives the labels before the redraw is
        // requested.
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
            // The upper series is filled in the down color and the lower series in the up color;
            // PolicyOneLegView uses the reverse.
            paint.setColor(resources.getColor(ColorResources.ql_price_down));
            drawSeries(canvas, paint, data.upperPoints);

            paint.setColor(resources.getColor(ColorResources.ql_price_up));
            drawSeries(canvas, paint, data.lowerPoints);

            if (!TextUtils.isEmpty(data.header)) {
                // The caption anchor is data.baseY mapped onto the x range, placed on the profit-0
                // line at y = 20 + pivot * plotHeight / scale. The text ends at that x, with its
                // baseline 8 px higher. Example: plotHeight 500, scale 10, pivot 6 gives y 320, so
                // the baseline is 312.
                float yWidth = plotWidth / (maxValue - minValue);
                float x2 = yWidth * (data.baseY - minValue);
                float x1 = plotLeft + 2.0F;
                float x = x1 + x2;

                float yHeight = plotHeight / scale;
                float y2 = yHeight * pivot;
                float y = 20.0F + y2;

                paint.setColor(resources.getColor(ColorResources.ql_text_main));
                paint.setTextSize(28);

                // The caption reads "break-even point:" followed by the header text.
                String text = "盈亏平衡点:" + data.header;
                canvas.drawText(text, x - measureText(paint, text), y - 8,
                        paint);
            }
        }
    }
}
