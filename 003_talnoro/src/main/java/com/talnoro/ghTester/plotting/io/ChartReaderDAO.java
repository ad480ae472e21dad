/*
 * Declares the read side of chart persistence: the selected time series, the reference set, the
 * counter queries and the chart styles, matching the sections AbstractChartWriterDAO writes.
 */
package com.talnoro.ghTester.plotting.io;

import com.talnoro.ghTester.plotting.ChartManager;
import com.talnoro.ghTester.plotting.ChartQueryManager;
import com.talnoro.ghTester.plotting.StyledChart;
import com.talnoro.ghTester.plotting.data.CounterChartingQuery;
import com.talnoro.ghTester.plotting.gui.model.SelectedTimeSeries;

import java.util.List;

public interface ChartReaderDAO {
	List<SelectedTimeSeries> readSelectedTimeSeries() throws ChartIOException;
	
	SelectedTimeSeries readReferenceSet() throws ChartIOException;
	
	/**
	 * Query and style reading take the managers as parameters, unlike the time series and
	 * reference set.
	 */
	List<CounterChartingQuery> readQueries(ChartManager chartManager, ChartQueryManager queryManager) throws ChartIOException;
	
	List<StyledChart> readChartStyles(ChartManager chartManager) throws ChartIOException;
}
