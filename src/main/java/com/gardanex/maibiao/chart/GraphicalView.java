/*
 * Base view for charts: subclasses draw everything in render, which onDraw calls after the default
 * drawing.
 */
package com.gardanex.maibiao.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * 图表 View 的基类：onDraw 交给子类的 render 绘制
 */
public abstract class GraphicalView extends View {

	public GraphicalView(Context context) {
		super(context);
	}

	public GraphicalView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GraphicalView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract void render(Canvas canvas);

	/**
	 * render 按布局参数中的尺寸绘制，所以按布局参数测量；HorizontalScrollView 给的宽度不受限时也取布局宽度
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Under an AT_MOST spec resolveSize returns the smaller of the layout value and the
		// offered size, and under EXACTLY it returns the offered size.
		setMeasuredDimension(resolveSize(getLayoutParams().width, widthMeasureSpec),
				resolveSize(getLayoutParams().height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		render(canvas);
	}
}
