package com.talnoro.ghviewer.dictionary;

import com.talnoro.ghviewer.IViewerDbConnectionPool;
import com.talnoro.ghviewer.dictionary.series.Series1D;
import com.talnoro.ghviewer.dictionary.series.Series2D;
import com.talnoro.ghviewer.dictionary.series.TimeSeriesData;

import java.util.Collection;
import java.util.List;

/**
 * Reads series and their values from the results database.
 */
public interface ISQLHandler {

	/**
	 * @param startTime, endTime limits of the time, or -1 for none
	 * @param summary -1 for every value, else the width in ms of the slots whose values are averaged
	 * @return one series of values for each counter
	 */
	Collection<TimeSeriesData> getSeriesData(Collection<IDictionaryCounter> counters, Series1D series, long startTime, long endTime, long executionId, int summary) throws SQLHandlerException;

	/**
	 * @return the series the execution recorded for the counter's subsource.
	 */
	Series2D getAvailableSeries(IDictionaryCounter counter, long executionId) throws SQLHandlerException;

	Series2D getAvailableSeries(IDictionarySubsource subsource, long executionId) throws SQLHandlerException;

	/**
	 * @return true if one of the executions recorded a value of the counter in the series.
	 */
	boolean series1DExistsForCounter(Series1D series, IDictionaryCounter counter, List<Long> executionIds) throws SQLHandlerException;

	IViewerDbConnectionPool getConnectionPool();
}
