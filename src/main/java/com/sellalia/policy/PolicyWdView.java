/*
 * Draws a two-stock profit-and-loss chart from two StockInfo objects, a price for each and a hand
 * count. Every setter stores its value and then calls calculate on a SpreadGraphBuilder, which was
 * given this view in the constructor. setData takes the resulting ChartData and copies its labels,
 * axis bounds and summary texts into inherited PolicyView fields. It then notifies resultListener
 * and requests a redraw. onDraw fills the loss regions in the down colour and the profit region in
 * the up colour, then writes up to two break-even labels.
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
import com.sellalia.profit.SpreadGraphBuilder;
import com.sellalia.bean.StockInfo;

public class PolicyWdView extends PolicyView implements PolicyPairView {
	private static final String TAG = PolicyWdView.class.getSimpleName();
	
	private StockInfo leftStock = null;
	private StockInfo rightStock = null;
	private ChartData policyData = null;	// 盈亏数据
	private int leftPrice;
	private int rightPrice;
	/**
	 * Starts at 1, and setStock does not reset it, so a hand count chosen earlier carries over to
	 * a new stock pair.
	 */
	private int handNum = 1;
	private final SpreadGraphBuilder refresher;	// 价格或手数变化时重新计算

	public PolicyWdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refresher = new SpreadGraphBuilder(this);
	}
	
	public void setStock(StockInfo leftStock, StockInfo rightStock) {
		this.leftStock = leftStock;
		this.rightStock = rightStock;
		// Both prices are reselected on every stock change, which overwrites any price set by
		// hand; the flag is true for the left leg and false for the right.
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
		// Both label lists are cleared before refilling, so no labels from the previous result
		// remain; data must be non-null because its fields are read directly.
		xLabels.clear();
		xLabels.addAll(data.priceLabels);
		
		yLabels.clear();
		yLabels.addAll(data.profitLabels);

		/* Calcuate the bounds of the data */
		maxValue = policyData.maxX;
		// minValue and maxValue are the price bounds that drawFrame maps onto plotWidth, and pivot
		// and scale give the label baseline plotHeight / scale * pivot + 20.
		minValue = policyData.minX;
		pivot = policyData.axisTop;
		scale = policyData.axisRange;
		
		dataSet.leftText = data.breakEvenText;
		dataSet.rightText = data.breakEvenText2;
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
		// policyData stays null until the first setData, so until then only the base view is
		// drawn.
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
		drawSeries(canvas, frame, policyData.firstRegion);
		frame.setColor(resources.getColor(AppResources.ColorResources.ql_price_up));
		drawSeries(canvas, frame, policyData.secondRegion);
		frame.setColor(resources.getColor(AppResources.ColorResources.ql_price_down));
		drawSeries(canvas, frame, policyData.thirdRegion);
		
		float pricex;
		float yearn;
		if (!TextUtils.isEmpty(policyData.breakEvenText)) {
			String testMax = "盈亏平衡点" + ":" + policyData.breakEvenText;
			frame.setColor(resources.getColor(AppResources.ColorResources.ql_text_main));
			frame.setTextSize(28);
			// When the third region is empty, the label starts at the break-even x. Otherwise it
			// is shifted left by its own width so it ends there, and it drops one text height.
			// Example: plotLeft 40, plotWidth 600, bounds 100 to 200 and breakEven 150 give x = 42
			// + 6 * 50 = 342.
			if (policyData.thirdRegion.size() == 0) {
				pricex = (float) (plotLeft + 2 + (plotWidth / (maxValue - minValue)) * (policyData.breakEven - minValue));
				yearn = (float) (plotHeight / scale * pivot + 20);
			}
			else {
				pricex = (float) (plotLeft + 2 + (plotWidth / (maxValue - minValue)) * (policyData.breakEven - minValue) - measureText(frame, testMax));
				yearn = (float) (plotHeight / scale * pivot + 20) + getTextHeight(frame);
			}
			canvas.drawText(testMax, pricex, yearn - 8, frame);
		}
		
		if (!TextUtils.isEmpty(policyData.breakEvenText2)) {
			String testMax1 = "盈亏平衡点" + ":" + policyData.breakEvenText2;
			frame.setColor(resources.getColor(AppResources.ColorResources.ql_text_main));
			frame.setTextSize(28);
			// The second label always starts at the plot's left edge, 10 px above the shared
			// baseline, whatever its price.
			pricex = (float) (plotLeft + 2);
			yearn = (float) (plotHeight / scale * pivot + 20);
			canvas.drawText(testMax1, pricex, yearn - 10, frame);
		}
	}

}
