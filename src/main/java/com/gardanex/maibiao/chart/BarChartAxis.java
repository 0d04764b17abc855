/*
 * Draws only the value axis of a bar chart, for a view placed beside a horizontally scrolling
 * chart. setCategory sets the axis range and tick spacing for the chosen metric, and render fits
 * the chart to the view's layout size. A category string it does not know leaves the previous axis
 * settings in place.
 */
package com.gardanex.maibiao.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;

import com.gardanex.haze.R;
import com.gardanex.maibiao.constant.Constant;

import org.xclcharts.chart.BarChart;

/**
 * 固定在滚动柱状图左边的 y 轴：只画当前指标的坐标刻度
 */
public class BarChartAxis extends GraphicalView {
	private String TAG = "BarChartAxis";
	private BarChart chart = new BarChart();

	public BarChartAxis(Context context, AttributeSet attrs) {
		super(context, attrs);
		chart.getCategoryAxis().getTickLabelPaint().setTextSize(getResources().getDimension(R.dimen.chart_axisY_text));
		chart.getCategoryAxis().getTickLabelPaint().setColor(getResources().getColor(R.color.chartColor1));
	}

	/**
	 * 坐标范围与刻度同 BarChartView.setCategory
	 */
	public void setCategory(String cate) {
		if ("pm25".equals(cate)) {
			setYAxis(Constant.PM_MAX, 25, 3);
		} else if ("cho".equals(cate)) {
			setYAxis(Constant.CHO_MAX, 0.1, 1);
		} else if ("temp".equals(cate)) {
			setYAxis(Constant.TEMP_MAX, 5, 2);
		} else if ("wet".equals(cate)) {
			setYAxis(Constant.WET_MAX, 5, 2);
		}
	}

	/**
	 * The axis runs from 0 to max. metric becomes the axis step and step the detail-mode step, so
	 * for pm25 the ticks fall every 25 up to PM_MAX.
	 */
	private void setYAxis(double max, double metric, double step) {
		chart.getDataAxis().setAxisMax(max);
		chart.getDataAxis().setAxisMin(0);
		chart.getDataAxis().setAxisSteps(metric);
		chart.getDataAxis().setDetailModeSteps(step);
	}

	@Override
	public void render(Canvas canvas) {
		try {
			// 上下留白与 BarChartView 相同，刻度与柱状图对齐
			chart.setChartRange(0, 0, getLayoutParams().width - 10, getLayoutParams().height - 10);
			chart.setPadding(0, 50, 0, 130);
			chart.render(canvas);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
}
