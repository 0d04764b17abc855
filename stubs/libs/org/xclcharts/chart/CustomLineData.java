/*
 * Stand-in for the XCL-Charts reference line (org.xclcharts): held, not drawn.
 */
package org.xclcharts.chart;

public class CustomLineData {
	final String label;
	final double value;
	final int color;
	final int width;

	public CustomLineData(String label, double value, int color, int width) {
		this.label = label;
		this.value = value;
		this.color = color;
		this.width = width;
	}
}
