/*
 * Paints a fixed filled quadrilateral in semi-transparent gold on a white background. The corner
 * points are raw pixel coordinates, not scaled to the view's size, so on a view narrower or
 * shorter than 450 px the shape is clipped.
 */
package com.sellalia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class MyRegionView extends View {
	
	public MyRegionView(Context context) {
		super(context);
	}

	public MyRegionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyRegionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("DrawAllocation") 
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		setBackgroundColor(Color.WHITE);//设置白色背景
		
		//设置画笔
		Paint paint = new Paint();
		//去除锯齿
		paint.setAntiAlias(true);
		//创建一条路径
		Path p = new Path();
		//画路径的起点
		p.moveTo(450, 50);
		p.lineTo(350, 30);
		p.lineTo(250, 160);
		// Four corners in all; close() joins (50,450) back to the start at (450,50), and the
		// Paint's default fill style fills the enclosed area.
		p.lineTo(50, 450);
		//封闭路径
		p.close();
		//设置画笔颜色
		paint.setARGB(200, 255, 215, 0);
		//画出路径
		canvas.drawPath(p, paint);
	}
	
}
