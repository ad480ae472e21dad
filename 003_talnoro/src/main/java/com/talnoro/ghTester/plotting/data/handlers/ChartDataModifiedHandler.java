package com.talnoro.ghTester.plotting.data.handlers;

import com.talnoro.ghTester.plotting.StyledChart;
import com.talnoro.ghTester.plotting.data.ICounterChartingQuery;

public interface ChartDataModifiedHandler {

	/**
	 * A callback for the events that are fired when a certain data set is either added or removed to/from the chart.
	 * VERY IMPORTANT: whether or not a data set is added/removed to/from the chart is indicated by a boolean flag.
	 *
	 * @param chartInfo rendering information about the chart that is being used on the UI
	 * @param principle the set to be added or removed
	 * @param virtualAxisNumber the axis to which the data set will be added/removed to/from
	 * @param setAdded true if the set is to be added, false if the set is to be removed
	 */
	void afterDataSetsModified(StyledChart chartInfo, final ICounterChartingQuery principle, final int virtualAxisNumber,
			boolean setAdded);

	/**
	 * Runs ahead of the add or remove later reported to afterDataSetsModified. The meaning of the
	 * returned int is left to the implementation.
	 */
	public int beforeDataSetsModified(StyledChart chartInfo, ICounterChartingQuery query, int virtualAxis, boolean setAdded);

}
