/*
 * Stand-in for the XCL-Charts bar chart renderer (org.xclcharts), with the members the app calls.
 * render draws one bar per value between the data axis' min and max in that value's colour, the
 * category labels under the bars, the item labels through its formatter, and the data axis labels
 * through theirs. Reference lines, grid and legend are held but not drawn.
 */
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.common.IFormatterTextCallBack;

import java.util.ArrayList;
import java.util.List;

public class BarChart {

	public static class DataAxis {
		double max = 100, min, steps = 10, detailModeSteps;
		IFormatterTextCallBack labelFormatter;
		final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		public void setAxisMax(double max) {
			this.max = max;
		}

		public void setAxisMin(double min) {
			this.min = min;
		}

		public void setAxisSteps(double steps) {
			this.steps = steps;
		}

		/** Minor ticks between labels; held, not drawn. */
		public void setDetailModeSteps(double steps) {
			this.detailModeSteps = steps;
		}

		public void setLabelFormatter(IFormatterTextCallBack formatter) {
			this.labelFormatter = formatter;
		}
	}

	public static class CategoryAxis {
		final Paint tickLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		final Paint tickMarksPaint = new Paint();
		final Paint axisPaint = new Paint();

		public Paint getTickLabelPaint() {
			return tickLabelPaint;
		}

		public Paint getTickMarksPaint() {
			return tickMarksPaint;
		}

		public Paint getAxisPaint() {
			return axisPaint;
		}
	}

	public static class Bar {
		boolean itemLabelVisible;
		double innerMargin = 0.2;
		final Paint itemLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		public void setItemLabelVisible(boolean visible) {
			this.itemLabelVisible = visible;
		}

		public Paint getItemLabelPaint() {
			return itemLabelPaint;
		}

		public void setBarInnerMargin(double margin) {
			this.innerMargin = margin;
		}
	}

	public static class PlotGrid {
		boolean horizontalLines = true;

		public void hideHorizontalLines() {
			horizontalLines = false;
		}
	}

	public static class PlotLegend {
		boolean visible = true;

		public void hideLegend() {
			visible = false;
		}
	}

	private final DataAxis dataAxis = new DataAxis();
	private final CategoryAxis categoryAxis = new CategoryAxis();
	private final Bar bar = new Bar();
	private final PlotGrid plotGrid = new PlotGrid();
	private final PlotLegend plotLegend = new PlotLegend();
	private List<BarData> dataSource = new ArrayList<BarData>();
	private List<String> categories = new ArrayList<String>();
	private List<CustomLineData> customLines = new ArrayList<CustomLineData>();
	private IFormatterDoubleCallBack itemLabelFormatter;
	private float left, top, right, bottom;
	private float padLeft, padTop, padRight, padBottom;

	public void setDataSource(List<BarData> dataSource) {
		this.dataSource = dataSource;
	}

	public void setCategories(List<String> categories) {
		this.categories = categories;
	}

	public void setCustomLines(List<CustomLineData> customLines) {
		this.customLines = customLines;
	}

	public DataAxis getDataAxis() {
		return dataAxis;
	}

	public CategoryAxis getCategoryAxis() {
		return categoryAxis;
	}

	public Bar getBar() {
		return bar;
	}

	public PlotGrid getPlotGrid() {
		return plotGrid;
	}

	public PlotLegend getPlotLegend() {
		return plotLegend;
	}

	public void setItemLabelFormatter(IFormatterDoubleCallBack formatter) {
		this.itemLabelFormatter = formatter;
	}

	public void setChartRange(float startX, float startY, float width, float height) {
		left = startX;
		top = startY;
		right = startX + width;
		bottom = startY + height;
	}

	public void setPadding(float left, float top, float right, float bottom) {
		padLeft = left;
		padTop = top;
		padRight = right;
		padBottom = bottom;
	}

	/** The y of a value on the plot, clamped to the data axis' range. */
	private float valueY(double value, float plotTop, float plotBottom) {
		double range = dataAxis.max - dataAxis.min;
		double clamped = Math.max(dataAxis.min, Math.min(dataAxis.max, value));
		return (float) (plotBottom - (clamped - dataAxis.min) / range * (plotBottom - plotTop));
	}

	public boolean render(Canvas canvas) {
		float plotLeft = left + padLeft, plotTop = top + padTop;
		float plotRight = right - padRight, plotBottom = bottom - padBottom;
		Paint labelPaint = dataAxis.labelPaint;
		labelPaint.setTextAlign(Paint.Align.RIGHT);
		labelPaint.setTextSize(categoryAxis.tickLabelPaint.getTextSize());
		labelPaint.setColor(categoryAxis.tickLabelPaint.getColor());
		for (double v = dataAxis.min; dataAxis.steps > 0 && v <= dataAxis.max + dataAxis.steps / 1000; v += dataAxis.steps) {
			// as a float, so the steps' rounding drift (0.30000000000000004) doesn't show
			String text = String.valueOf((float) v);
			if (dataAxis.labelFormatter != null) {
				text = dataAxis.labelFormatter.textFormatter(text);
			}
			canvas.drawText(text, right - 2, valueY(v, plotTop, plotBottom), labelPaint);
		}
		if (dataSource.isEmpty()) {
			return true;
		}
		// Only the first series is drawn; XCL-Charts draws every series in the data source, side
		// by side within each category.
		BarData data = dataSource.get(0);
		int count = data.values.size();
		float slot = count == 0 ? 0 : (plotRight - plotLeft) / count;
		float gap = (float) (slot * bar.innerMargin / 2);
		Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		categoryAxis.tickLabelPaint.setTextAlign(Paint.Align.CENTER);
		bar.itemLabelPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < count; i++) {
			double value = data.values.get(i);
			float x0 = plotLeft + i * slot;
			float barTop = valueY(value, plotTop, plotBottom);
			barPaint.setColor(data.colorAt(i));
			canvas.drawRect(x0 + gap, barTop, x0 + slot - gap, plotBottom, barPaint);
			if (bar.itemLabelVisible) {
				String text = itemLabelFormatter == null ? String.valueOf(value)
						: itemLabelFormatter.doubleFormatter(value);
				canvas.drawText(text, x0 + slot / 2, barTop - 4, bar.itemLabelPaint);
			}
			if (i < categories.size()) {
				canvas.drawText(categories.get(i), x0 + slot / 2,
						plotBottom + categoryAxis.tickLabelPaint.getTextSize() + 4, categoryAxis.tickLabelPaint);
			}
		}
		canvas.drawLine(plotLeft, plotBottom, plotRight, plotBottom, categoryAxis.axisPaint);
		return true;
	}
}
