/*
 * Sends each data-set add or remove callback to one of two default handlers, chosen per query by
 * whether that query is real-time. Static and live queries get different behaviour while callers
 * see a single handler. Both delegates are built from the same chart manager, axis choice and
 * initial point count.
 */
package com.talnoro.ghTester.plotting.data.handlers;

import com.talnoro.ghTester.plotting.ChartManager;
import com.talnoro.ghTester.plotting.StyledChart;
import com.talnoro.ghTester.plotting.data.ICounterChartingQuery;

public class ChartDataModifiedMediator implements RealTimeDataChangeHandler {

	private final ChartDataModifiedHandler staticDataHandler;
	private final RealTimeDataChangeHandler realTimeDataHandler;

	public ChartDataModifiedMediator(ChartManager chartManager, boolean chooseAxis, int initialPoints) {
		this.staticDataHandler = new DefaultStaticDataModifiedHandler(chartManager, chooseAxis, initialPoints);
		this.realTimeDataHandler = new DefaultRealTimeDataModifiedHandler(chartManager, chooseAxis, initialPoints);
	}

	@Override
	public void afterDataSetsModified(StyledChart chartInfo, ICounterChartingQuery chartQuery, int virtualAxis, boolean setAdded) {
		// The choice is made again on every call, so a before/after pair for the same query
		// reaches the same delegate only while isQueryRealTime keeps the same answer.
		if (chartQuery.isQueryRealTime()) {
			realTimeDataHandler.afterDataSetsModified(chartInfo, chartQuery, virtualAxis, setAdded);
		} else {
			staticDataHandler.afterDataSetsModified(chartInfo, chartQuery, virtualAxis, setAdded);
		}
	}

	@Override
	public int beforeDataSetsModified(StyledChart chartInfo, ICounterChartingQuery chartQuery, int virtualAxis, boolean setAdded) {
		if (chartQuery.isQueryRealTime()) {
			return realTimeDataHandler.beforeDataSetsModified(chartInfo, chartQuery, virtualAxis, setAdded);
		} else {
			return staticDataHandler.beforeDataSetsModified(chartInfo, chartQuery, virtualAxis, setAdded);
		}
	}

	@Override
	public void dataChanged(StyledChart chartInfo, ICounterChartingQuery chartQuery, boolean autoScroll) {
		// Data-change notifications skip the real-time check and always go to the real-time
		// handler, whatever the query type.
		this.realTimeDataHandler.dataChanged(chartInfo, chartQuery, autoScroll);
	}


}
