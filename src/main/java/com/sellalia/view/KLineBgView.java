/*
 * Draws the fixed chart background: an upper box split into six rows by five dashed lines, and a
 * lower box three rows tall with one dashed middle line. onMeasure takes the full given size and
 * calls layoutGrid, which derives every coordinate that onDraw then uses. Several of those
 * coordinates are static, so all instances share whichever layout ran most recently.
 */
package com.sellalia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.sellalia.AppResources;

/**
 * 图表背景表格线
 */
public class KLineBgView extends View {
	
	/**
	 * These are defaults only; initFromResources replaces all three paddings in every constructor.
	 */
	protected float rightPadding = 10;
	protected float topPadding = 50;
	protected float bottomPadding = 30;
	public Rect bounds;
	
	public int width;
	public int height;
	protected float leftPadding;
	protected float plotWidth;
	protected float rowHeight;
	public static float chartTop;
	public static float sectionOneRowsHeight;
	public static float chartBottom;
	public static float halfSectionHeight;
	public static float sectionTwoTop;
	public static float sectionTwoBottom;
	public float coordinateTextSize = 22;
	public float centerX;
	public float scrollOffset = 0;
	/**
	 * A dash of 8 and a gap of 8, repeated, starting 1 unit into the pattern.
	 */
	protected static final PathEffect dashEffect = new DashPathEffect(new float[] { 8, 8, 8, 8 }, 1);

	public KLineBgView(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		initFromResources(context);
	}

	public KLineBgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFromResources(context);
	}

	public KLineBgView(Context context) {
		super(context);
		initFromResources(context);
	}

	private void initFromResources(Context context) {
		coordinateTextSize = context.getResources().getDimension(AppResources.DimenResources.text_coordinate);
		rightPadding = 3;
		topPadding = context.getResources().getDimension(AppResources.DimenResources.SPACE_35);
		bottomPadding = context.getResources().getDimension(AppResources.DimenResources.SPACE_30);
		bounds = new Rect();
	}

	@Override
	protected void onMeasure(int x, int y) {
		// Uses the spec sizes whatever the mode, so wrap_content also gets all the available
		// space.
		int width = View.MeasureSpec.getSize(x);
		int height = View.MeasureSpec.getSize(y);
		setMeasuredDimension(width, height);
		layoutGrid(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.setBackgroundResource(android.R.color.transparent);
		drawPriceFrame(canvas);
		drawVolumeFrame(canvas);
		drawExtras(canvas);
	}

	public void layoutGrid(int width, int height) {
		this.height = height;
		this.width = width;
		leftPadding = 3;
		plotWidth = this.width - this.leftPadding - this.rightPadding;
		// The height minus both paddings and a 20 bottom margin is split into nine rows: six for
		// the upper box and three for the lower. Example: height 355, top 35 and bottom 30 give
		// 270 and rows of 30, so the upper box runs from 35 to 215 and the lower box from 245 to
		// 335, leaving 20 below.
		float chartHeight = this.height - this.topPadding - this.bottomPadding - 20;
		this.rowHeight = chartHeight / 9;
		chartTop = this.topPadding;
		sectionOneRowsHeight = rowHeight * 6;
		chartBottom = this.topPadding + 6 * rowHeight;
		halfSectionHeight = rowHeight * 3;
		// bottomPadding also serves as the gap between the two boxes.
		sectionTwoTop = chartBottom + bottomPadding;
		sectionTwoBottom = sectionTwoTop + 3 * rowHeight;
		bounds.left = (int) leftPadding;
		bounds.right = (int) (this.width - rightPadding);
		bounds.top = (int) topPadding;
		// bounds covers only the upper box.
		bounds.bottom = (int) chartBottom;
		centerX = leftPadding + plotWidth / 2;

	}

	private void drawDashedGrid(Canvas c) {
		Paint linePaint = new Paint();
		// setLayerType applies to the whole view, not just this paint, and runs again on every
		// draw.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			// 关闭硬件加速以绘制虚线
			setLayerType(View.LAYER_TYPE_SOFTWARE, linePaint);
		}
		linePaint.setColor(Color.GRAY);
		linePaint.setStyle(Style.STROKE);
		linePaint.setAntiAlias(true);
		linePaint.setPathEffect(dashEffect);
		//绘制各横线
		for (int i = 1; i <= 5; i++) {
			// Only rows 1 to 5 get dashed lines; rows 0 and 6 are the solid top and bottom edges
			// that drawPriceFrame draws first.
			c.drawLine(leftPadding, topPadding + rowHeight * i, width - rightPadding, topPadding + rowHeight * i, linePaint);
		}
	}

	private void drawPriceFrame(Canvas canvas) {
		Paint f = new Paint();
		f.setColor(Color.GRAY);
		f.setStrokeWidth(2);
		//绘制矩形框
		canvas.drawLine(leftPadding, topPadding, width - rightPadding, topPadding, f);
		canvas.drawLine(leftPadding, topPadding, leftPadding, chartBottom, f);
		canvas.drawLine(width - rightPadding, chartBottom, width - rightPadding, topPadding, f);
		canvas.drawLine(width - rightPadding, chartBottom, leftPadding, chartBottom, f);
		drawDashedGrid(canvas);
	}

	private void drawVolumeFrame(Canvas canvas) {
		Paint f = new Paint();
		f.setColor(Color.GRAY);
		f.setStrokeWidth(2);
		//绘制矩形框
		canvas.drawLine(leftPadding, sectionTwoTop, width - rightPadding, sectionTwoTop, f);
		canvas.drawLine(leftPadding, sectionTwoTop, leftPadding, sectionTwoBottom, f);
		canvas.drawLine(width - rightPadding, sectionTwoTop, width - rightPadding, sectionTwoBottom, f);
		canvas.drawLine(leftPadding, sectionTwoBottom, width - rightPadding, sectionTwoBottom, f);

		//绘制中间虚线
		Paint linePaint = new Paint();
		linePaint.reset();
		linePaint.setAntiAlias(true);
		linePaint.setColor(Color.GRAY);
		linePaint.setStyle(Style.STROKE);
		linePaint.setPathEffect(dashEffect);
		// The dashed line sits 1.5 rows below sectionTwoTop, which is the middle of the three-row
		// box.
		canvas.drawLine(leftPadding, sectionTwoTop + 3 * rowHeight / 2, width - rightPadding, sectionTwoTop + 3 * rowHeight / 2, linePaint);
	}

	private void drawExtras(Canvas c) {

	}
	
	public float measureTextWidth(Paint mPaint, String mText) {
		return mPaint.measureText(mText);
	}
	/**
	 * 返回指定画笔的文字高度
	 */
	public float measureTextHeight(Paint mPaint) {
		FontMetrics fm = mPaint.getFontMetrics();
		// Ascent is negative, so this is the full distance from the highest to the lowest glyph
		// extent.
		return fm.descent - fm.ascent;
	}
}
