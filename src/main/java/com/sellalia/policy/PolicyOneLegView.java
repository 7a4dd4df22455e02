/*
 * Draws a filled profit-and-loss chart for one stock. The stock's type picks both the price flag
 * and which helper recomputes: OneLegLineHelper for types 2 and 3, OneLegDataHelper otherwise.
 * setStock stores the stock and type and, for types 2 to 5, routes a price through setPrice.
 * setPrice and setHandNum call computeLayout to refresh the chosen helper. setData copies a
 * ChartData2 into the inherited labels and mapping fields, notifies the listener and redraws.
 */
package com.sellalia.policy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.sellalia.AppResources.ColorResources;
import com.sellalia.bean.StockInfo;
import com.sellalia.profit.ChartData2;
import com.sellalia.profit.OneLegDataHelper;
import com.sellalia.profit.OneLegLineHelper;
import com.sellalia.profit.PriceSelector;

public class PolicyOneLegView extends PolicyView implements PolicyTypedView {
    private static final String TAG = PolicyOneLegView.class.getSimpleName();

    private OneLegLineHelper lineHelper = null;
    private OneLegDataHelper dataHelper = null;
    private StockInfo stock = null;
    /**
     * The type is -1 until setStock runs, and while it is -1 computeLayout sends refreshes to
     * dataHelper.
     */
    private int type = -1;
    private int handNum = 1;
    private int price = 0;

    private ChartData2 data;

    public PolicyOneLegView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lineHelper = new OneLegLineHelper(this);
        dataHelper = new OneLegDataHelper(this);
    }

    @Override
    public StockInfo getStock() {
        return stock;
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
    public int getPrice() {
        return price;
    }

    public void setStock(StockInfo stock, int type) {
        this.stock = stock;
        this.type = type;
        // Types 2 and 3 use flag true and types 4 and 5 use false. Any other type leaves price
        // unchanged and triggers no refresh, because here only setPrice leads to one.
        switch (type) {
            case 2:
            case 3:
                setPrice(PriceSelector.selectPrice(stock, true));
                break;
            case 4:
            case 5:
                setPrice(PriceSelector.selectPrice(stock, false));
                break;
            default:
                break;
        }
    }

    public void setHandNum(int handNum) {
        this.handNum = handNum;
        computeLayout();
    }

    public void setPrice(int price) {
        this.price = price;
        computeLayout();
    }

    @Override
    public void setData(ChartData2 data) {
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

        if (data != null) {
            Paint paint = getFillPaint();
            // The colors are the reverse of PolicyBdmcView and PolicyBhmrView: the upper series is
            // drawn in the up color and the lower series in the down color.
            paint.setColor(resources.getColor(ColorResources.ql_price_up));
            drawSeries(canvas, paint, data.upperPoints);

            paint.setColor(resources.getColor(ColorResources.ql_price_down));
            drawSeries(canvas, paint, data.lowerPoints);

            if (!TextUtils.isEmpty(data.header)) {
                float yWidth = plotWidth / (maxValue - minValue);
                float x2 = yWidth * (data.baseY - minValue);
                float x1 = plotLeft + 2.0F;
                float x = x1 + x2;

                float yHeight = plotHeight / scale;
                float y2 = yHeight * pivot;
                float y = 20.0F + y2;

                paint.setColor(resources.getColor(ColorResources.ql_text_main));
                paint.setTextSize(28);

                String text = "盈亏平衡点:" + data.header;
                // Types 2 and 4 place the caption left of the break-even x so it ends there; all
                // other types start it at that x.
                if (type == 2 || type == 4) {
                    canvas.drawText(text, x - measureText(paint, text), y - 8, paint);
                } else {
                    canvas.drawText(text, x, y - 8, paint);
                }
            }
        }
    }

    private void computeLayout() {
        // setStock assigns type before it calls setPrice. Without that order, the refresh would go
        // to the helper chosen by the previous type.
        if (type == 2 || type == 3) {
            lineHelper.refresh();
        } else {
            dataHelper.refresh();
        }
    }
}
