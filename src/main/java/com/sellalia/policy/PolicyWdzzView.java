/*
 * Draws a two-stock profit-and-loss chart whose results come from a ProfitLossChart constructed
 * with this view. The setters store a value and recalculate. setData copies the result's labels,
 * bounds and texts into PolicyView fields, notifies resultListener and invalidates. onDraw paints
 * the loss, profit and second-loss series, then places each break-even label according to whether
 * the other break-even value is zero.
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
import com.sellalia.profit.ProfitLossChart;
import com.sellalia.bean.StockInfo;
import com.sellalia.utils.DebugLog;

public class PolicyWdzzView extends PolicyView implements PolicyPairView {

	private StockInfo leftStock = null;
	private StockInfo rightStock = null;
	private ChartData policyData = null;	// 盈亏数据
	private int leftPrice;
	private int rightPrice;
	private int handNum = 1;
	private final ProfitLossChart refresher;	// 价格或手数变化时重新计算

	public PolicyWdzzView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refresher = new ProfitLossChart(this);
	}
	
	public void setStock(StockInfo leftStock, StockInfo rightStock) {
		this.leftStock = leftStock;
		this.rightStock = rightStock;
		// Changing stocks reselects both prices and discards any manual prices, but keeps the hand
		// count.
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
		this.policyData = data;
		xLabels.clear();
		xLabels.addAll(data.xLabels);
		yLabels.clear();
		yLabels.addAll(data.yLabels);
		/* Calcuate the bounds of the data */
		maxValue = policyData.maxX;
		minValue = policyData.minX;
		// yTop and yRange feed the baseline formula plotHeight / scale * pivot + 20 that both
		// labels use.
		pivot = policyData.yTop;
		scale = policyData.yRange;
		
		dataSet.leftText = data.breakEven1Text;
		dataSet.rightText = data.breakEven2Text;
		dataSet.topText = data.maxProfitText;
		dataSet.bottomText = data.minProfitText;
		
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
		if (!TextUtils.isEmpty(policyData.breakEven1Text)) {
			String testMax = "盈亏平衡点" + ":" + policyData.breakEven1Text;
			frame.setColor(resources.getColor(AppResources.ColorResources.ql_text_main));
			frame.setTextSize(28);
			// A zero breakEven2 is read as a single break-even point, so the label starts at
			// breakEven1's x. Example: plotLeft 40, plotWidth 600, bounds 100 to 200 and
			// breakEven1 130 give 42 + 6 * 30 = 222. With two points, the label is pinned to the
			// plot's left edge.
			if (policyData.breakEven2 == 0) {
				DebugLog.logInfo("---------只有盈亏平衡点1---------");
				pricex = (float) (plotLeft + 2 + (plotWidth / (maxValue - minValue)) * (policyData.breakEven1 - minValue));
			}
			else {
				pricex = plotLeft + 2;
			}
			// Both branches share this baseline; for example, plotHeight 400, scale 200 and pivot
			// 50 give 2 * 50 + 20 = 120.
			yearn = (float) (plotHeight / scale * pivot + 20);
			canvas.drawText(testMax, pricex, yearn, frame);
		}
		
		if (!TextUtils.isEmpty(policyData.breakEven2Text)) {
			String testMax1 = "盈亏平衡点" + ":" + policyData.breakEven2Text;
			frame.setColor(resources.getColor(AppResources.ColorResources.ql_text_main));
			frame.setTextSize(28);
			// This mirrors the first rule. With breakEven1 zero, the second label sits at its own
			// x on the same baseline. Otherwise it is right-aligned to the plot's right edge and
			// lowered one text height, which keeps it off the first label's line. Example:
			// plotLeft 40, plotWidth 600 and text width 150 give x = 642 - 150 = 492.
			if (policyData.breakEven1 == 0) {
				DebugLog.logInfo("---------只有盈亏平衡点2---------");
				pricex = (float) (plotLeft + 2 + (plotWidth / (maxValue - minValue)) * (policyData.breakEven2 - minValue));
				yearn = (float) (plotHeight / scale * pivot + 20);
			}
			else {
				pricex = (float) (plotLeft + 2 + plotWidth - measureText(frame, testMax1));
				yearn = (float) (plotHeight / scale * pivot + 20) + getTextHeight(frame);
			}
			canvas.drawText(testMax1, pricex, yearn, frame);
		}
	}
}
