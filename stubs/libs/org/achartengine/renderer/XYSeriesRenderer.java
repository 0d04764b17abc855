/*
 * Stand-in for the achartengine series renderer: holds its settings.
 */
package org.achartengine.renderer;

public class XYSeriesRenderer {
	int color;
	boolean displayChartValues;
	float chartValuesTextSize;

	public void setColor(int color) {
		this.color = color;
	}

	public void setDisplayChartValues(boolean display) {
		this.displayChartValues = display;
	}

	public void setChartValuesTextSize(float textSize) {
		this.chartValuesTextSize = textSize;
	}
}
