/*
 * Stand-in for the achartengine chart view: holds its chart.
 */
package org.achartengine;

import android.content.Context;
import android.view.View;

import org.achartengine.chart.BarChart;

public class GraphicalView extends View {
	final BarChart chart;

	public GraphicalView(Context context, BarChart chart) {
		super(context);
		this.chart = chart;
	}
}
