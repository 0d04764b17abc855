/*
 * Stand-in for the XCL-Charts bar series (org.xclcharts): values with a colour each.
 */
package org.xclcharts.chart;

import java.util.ArrayList;
import java.util.List;

public class BarData {
	final String key;
	final List<Double> values;
	final List<Integer> colors;
	final int color;

	public BarData(String key, List<Double> values, List<Integer> colors, int color) {
		this.key = key;
		this.values = values;
		this.colors = colors;
		this.color = color;
	}

	public BarData(String key, List<Double> values, int color) {
		this(key, values, new ArrayList<Integer>(), color);
	}

	/** The colour of the value at index i; the series colour where none is given. */
	int colorAt(int i) {
		return i < colors.size() ? colors.get(i) : color;
	}
}
