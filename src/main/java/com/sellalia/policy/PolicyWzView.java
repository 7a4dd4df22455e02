/*
 * Draws a two-stock profit-and-loss chart backed by a ProfitChartCalculator that receives this
 * view. The price and hand-count setters store their value and recalculate. setData maps the
 * ChartData chart bounds, yMax, yRange, label lists and texts onto PolicyView state, notifies
 * resultListener and invalidates. drawFrame fills the loss, profit and extra areas, then writes
 * break-even labels whose placement depends on whether the extra area has points.
 */
package com.sellalia.policy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.sellalia.AppResources;
import com.sellalia.profit.ChartData;
import com.sellalia.profit.PriceSelector;
import com.sellalia.profit.ProfitChartCalculator;
import com.sellalia.bean.StockInfo;

public class PolicyWzView extends PolicyView implements PolicyPairView {

	private StockInfo leftStock = null;
	private StockInfo rightStock = null;
	private ChartData policyData = null;	// 盈亏数据
	private int leftPrice;
	private int rightPrice;
	/**
	 * Defaults to one hand, and setStock does not reset it.
	 */
	private int handNum = 1;
	private final ProfitChartCalculator refresher;	// 价格或手数变化时重新计算
	
	public PolicyWzView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refresher = new ProfitChartCalculator(this);
	}
	
	public void setStock(StockInfo leftStock, StockInfo rightStock) {
		this.leftStock = leftStock;
		this.rightStock = rightStock;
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
		// Always 0 for this view.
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
		this.policyData = data;
		xLabels.clear();
		xLabels.addAll(data.xLabels);
		yLabels.clear();
		yLabels.addAll(data.yLabels);
		/* Calcuate the bounds of the data */
		maxValue = policyData.chartMaxX;
		minValue = policyData.chartMinX;
		// yMax becomes pivot, so the label baseline is plotHeight / yRange * yMax + 20.
		pivot = policyData.yMax;
		scale = policyData.yRange;
		
		dataSet.leftText = data.breakEvenText;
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
		// Nothing beyond the base view is drawn until setData has supplied policyData.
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
		drawSeries(canvas, frame, policyData.lossArea);
		frame.setColor(resources.getColor(AppResources.ColorResources.ql_price_up));
		drawSeries(canvas, frame, policyData.profitArea);
		frame.setColor(resources.getColor(AppResources.ColorResources.ql_price_down));
		drawSeries(canvas, frame, policyData.extraArea);
		
		float pricex;
		float yearn;
		if (!TextUtils.isEmpty(policyData.breakEvenText)) {
			String testMax = "盈亏平衡点" + ":" + policyData.breakEvenText;
			frame.setColor(resources.getColor(AppResources.ColorResources.ql_text_main));
			frame.setTextSize(28);
			// With no extra area, the label is right-aligned to breakEvenPrice. Example: plotLeft
			// 40, plotWidth 600, bounds 100 to 200, breakEvenPrice 180 and text width 200 give 42
			// + 480 - 200 = 322. Otherwise the label starts at the plot's left edge. Both branches
			// draw 8 px above the usual baseline.
			if (policyData.extraArea.size() == 0) {
				pricex = (float) (plotLeft + 2 + (plotWidth / (maxValue - minValue)) * (policyData.breakEvenPrice - minValue) - measureText(frame, testMax));
				yearn = (float) (plotHeight / scale * pivot + 20 - 8);
			}
			else {
				pricex = plotLeft + 2;
				yearn = (float) (plotHeight / scale * pivot + 20 - 8);
			}
			canvas.drawText(testMax, pricex, yearn, frame);
		}
		
		if (!TextUtils.isEmpty(policyData.breakEvenText2)) {
			String testMax1 = "盈亏平衡点" + ":" + policyData.breakEvenText2;
			frame.setColor(resources.getColor(AppResources.ColorResources.ql_text_main));
			frame.setTextSize(28);
			// The second label always ends 10 px left of breakEvenPrice2 and sits one text height
			// below the baseline, below the first label's line. Example: an x of 500 and a text
			// width of 150 give a start of 340.
			pricex = (float) (plotLeft + 2 + (plotWidth / (maxValue - minValue)) * (policyData.breakEvenPrice2 - minValue));
			yearn = (float) (plotHeight / scale * pivot + 20) + getTextHeight(frame);
			canvas.drawText(testMax1, pricex - measureText(frame, testMax1) - 10, yearn, frame);
		}
	}
}
