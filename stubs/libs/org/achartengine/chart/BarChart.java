/*
 * Stand-in for the achartengine bar chart: holds its data, renderer and type.
 */
package org.achartengine.chart;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class BarChart {

	public enum Type {
		DEFAULT
	}

	final XYMultipleSeriesDataset dataset;
	final XYMultipleSeriesRenderer renderer;
	final Type type;

	public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
		this.dataset = dataset;
		this.renderer = renderer;
		this.type = type;
	}
}
