/*
 * Stand-in for the achartengine chart renderer: holds the settings the app gives it.
 */
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XYMultipleSeriesRenderer {
	final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();
	final Map<Double, String> xTextLabels = new LinkedHashMap<Double, String>();
	float chartTitleTextSize, axisTitleTextSize, labelsTextSize;
	boolean zoomX, zoomY, panX, panY, showLegend, showGridX;
	int marginsColor, axesColor, xLabelsColor, yLabelsColor, xLabels, yLabels, gridColor;
	int[] margins;
	double xAxisMin, xAxisMax, yAxisMin, yAxisMax, barSpacing;
	double[] panLimits;
	Paint.Align xLabelsAlign, yLabelsAlign;

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	public void setChartTitleTextSize(float textSize) {
		chartTitleTextSize = textSize;
	}

	public void setAxisTitleTextSize(float textSize) {
		axisTitleTextSize = textSize;
	}

	public void setZoomEnabled(boolean x, boolean y) {
		zoomX = x;
		zoomY = y;
	}

	public void setPanEnabled(boolean x, boolean y) {
		panX = x;
		panY = y;
	}

	public void setMarginsColor(int color) {
		marginsColor = color;
	}

	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public void setXAxisMin(double min) {
		xAxisMin = min;
	}

	public void setXAxisMax(double max) {
		xAxisMax = max;
	}

	public void setYAxisMin(double min) {
		yAxisMin = min;
	}

	public void setYAxisMax(double max) {
		yAxisMax = max;
	}

	public void setPanLimits(double[] panLimits) {
		this.panLimits = panLimits;
	}

	public void setAxesColor(int color) {
		axesColor = color;
	}

	public void setYLabelsAlign(Paint.Align align) {
		yLabelsAlign = align;
	}

	public void setXLabelsAlign(Paint.Align align) {
		xLabelsAlign = align;
	}

	public void setLabelsTextSize(float textSize) {
		labelsTextSize = textSize;
	}

	public void setXLabelsColor(int color) {
		xLabelsColor = color;
	}

	/**
	 * The scale is ignored and one colour is kept, unlike achartengine, which keeps a Y label
	 * colour for each scale.
	 */
	public void setYLabelsColor(int scale, int color) {
		yLabelsColor = color;
	}

	public void setXLabels(int labels) {
		xLabels = labels;
	}

	public void setYLabels(int labels) {
		yLabels = labels;
	}

	public void setBarSpacing(double spacing) {
		barSpacing = spacing;
	}

	public void setShowLegend(boolean show) {
		showLegend = show;
	}

	public void setShowGridX(boolean show) {
		showGridX = show;
	}

	public void setGridColor(int color) {
		gridColor = color;
	}

	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}
}
