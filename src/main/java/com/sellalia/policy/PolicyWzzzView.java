/*
 * Draws a two-stock profit-and-loss chart backed by a PayoffChartBuilder created with this view.
 * Setting stocks, prices or the hand count triggers a recalculation. setData moves the result's
 * axis labels, axis bounds and texts into PolicyView fields, calls resultListener and invalidates.
 * drawFrame paints the loss, profit and second-loss series, then places each break-even label
 * according to whether the other break-even point is zero.
 */
package com.sellalia.policy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.sellalia.AppResources;
import com.sellalia.profit.ChartData;
import com.sellalia.profit.PayoffChartBuilder;
import com.sellalia.profit.PriceSelector;
import com.sellalia.bean.StockInfo;
import com.sellalia.utils.DebugLog;

public class PolicyWzzzView extends PolicyView implements PolicyPairView {

	private StockInfo leftStock = null;
	private StockInfo rightStock = null;
	private ChartData policyData = null;	// 盈亏数据
	private int leftPrice;
	private int rightPrice;
	private int handNum = 1;
	private final PayoffChartBuilder refresher;	// 价格或手数变化时重新计算
	
	public PolicyWzzzView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refresher = new PayoffChartBuilder(this);
	}

	public void setStock(StockInfo leftStock, StockInfo rightStock) {
		this.leftStock = leftStock;
		this.rightStock = rightStock;
		// A new stock pair resets both prices through PriceSelector, with true for the left leg
		// and false for the right, replacing any price set by hand.
		this.leftPrice = PriceSelector.selectPrice(leftStock, true);
		this.rightPrice = PriceSelector.selectPrice(rightStock, false);
		this.refresher.calculate();
	}

	public void setHandNum(int handNum) {
		this.handNum = handNum;
		this.refresher.calculate();
	}

	public void setLeftPrice(int price) {
		this.leftPrice = price;
		this.refresher.calculate();
	}

	public void setRightPrice(int price) {
		this.rightPrice = price;
		this.refresher.calculate();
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
		return 0;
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

	@Override
	public void setData(ChartData data) {
		// data must be non-null because every field is read from it directly, and the label lists
		// are cleared first so no old labels remain.
		this.policyData = data;
		xLabels.clear();
		xLabels.addAll(data.xAxisLabels);
		
		yLabels.clear();
		yLabels.addAll(data.yAxisLabels);

		/* Calcuate the bounds of the data */
		maxValue = policyData.xAxisMax;
		minValue = policyData.xAxisMin;
		// yAxisTop and yAxisRange become pivot and scale. For example, plotHeight 300, scale 150
		// and pivot 60 put the base label line at 2 * 60 + 20 = 140.
		pivot = policyData.yAxisTop;
		scale = policyData.yAxisRange;
		
		dataSet.leftText = data.breakEvenText1;
		dataSet.rightText = data.breakEvenText2;
		dataSet.topText = data.maxValueText;
		dataSet.bottomText = data.minValueText;
		
		if (null != resultListener) {
			resultListener.onResult(dataSet);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (null != policyData) {
			drawFrame(canvas);
		}
	}
	
	/**
	 * 绘制盈亏图表
	 */
	private void drawFrame(Canvas canvas) {
		Paint frame = getFillPaint();
		/* Draw the profit and loss series */
		frame.setColor(resources.getColor(AppResources.ColorResources.ql_price_down));
		drawSeries(canvas, frame, policyData.lossPoints);
		frame.setColor(resources.getColor(AppResources.ColorResources.ql_price_up));
		drawSeries(canvas, frame, policyData.profitPoints);
		frame.setColor(resources.getColor(AppResources.ColorResources.ql_price_down));
		drawSeries(canvas, frame, policyData.secondLossSeries);
		
		float pricex;
		float yearn;
		if (!TextUtils.isEmpty(policyData.breakEvenText1)) {
			String testMax = "盈亏平衡点" + ":" + policyData.breakEvenText1;
			frame.setColor(resources.getColor(AppResources.ColorResources.ql_text_main));
			frame.setTextSize(28);
			// A breakEvenPoint2 of zero means only the first point exists, so the label ends at
			// that point's x and is lifted 8 px. With both points, it is right-aligned to the
			// plot's right edge and lowered one text height. Example: plotLeft 40, plotWidth 600
			// and text width 160 give 642 - 160 = 482.
			if (policyData.breakEvenPoint2 == 0) {
				DebugLog.logInfo("---------只有盈亏平衡点1---------");
				pricex = (float) (plotLeft + 2 + (plotWidth / (maxValue - minValue)) * (policyData.breakEvenPoint1 - minValue) - measureText(frame, testMax));
				yearn = (float) (plotHeight / scale * pivot + 20 - 8);
			}
			else {
				pricex = (float) (plotLeft + 2 + plotWidth - measureText(frame, testMax));
				yearn = (float) (plotHeight / scale * pivot + 20) + getTextHeight(frame);
			}
			canvas.drawText(testMax, pricex, yearn, frame);
		}
		
		if (!TextUtils.isEmpty(policyData.breakEvenText2)) {
			String testMax1 = "盈亏平衡点" + ":" + policyData.breakEvenText2;
			frame.setColor(resources.getColor(AppResources.ColorResources.ql_text_main));
			frame.setTextSize(28);
			// With breakEvenPoint1 zero, the second label ends at its own x; otherwise it starts
			// there. Either way it uses the unshifted baseline. Example: bounds 100 to 200,
			// plotWidth 600, plotLeft 40, point 120 and text width 150 give 162 - 150 = 12 when
			// alone, and 162 otherwise.
			if (policyData.breakEvenPoint1 == 0) {
				DebugLog.logInfo("---------只有盈亏平衡点2---------");
				pricex = (float) (plotLeft + 2 + (plotWidth / (maxValue - minValue)) * (policyData.breakEvenPoint2 - minValue) - measureText(frame, testMax1));
				yearn = (float) (plotHeight / scale * pivot + 20);
			}
			else {
				pricex = (float) (plotLeft + 2 + (plotWidth / (maxValue - minValue)) * (policyData.breakEvenPoint2 - minValue));
				yearn = (float) (plotHeight / scale * pivot + 20);
			}
			canvas.drawText(testMax1, pricex, yearn, frame);
		}
	}

}
