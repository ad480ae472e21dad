package com.talnoro.ghTester.plotting.gui;

/**
 * Callback for refreshing the zoom of a chart.
 *
 */
public interface ChartZooming {
	/**
	 * Called to refresh the chart's zoom. Implementations may do nothing.
	 */
	public void refreshChartZoom();
}
