package com.talnoro.ghTester.plotting.util;

import com.talnoro.ghTester.plotting.ChartManager;

/**
 * Names of the charts that the charting panels share.
 */
public final class ChartProperty {

	private ChartProperty() {
	}

	/**
	 * @return the key of the main chart, the one the chart manager keeps every series of a run in
	 */
	public static String getMainChartName() {
		return ChartManager.getMainChartName();
	}
}
