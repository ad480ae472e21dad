package com.talnoro.ghviewer.dictionary.update;

import com.talnoro.ghviewer.dictionary.series.TimeSeriesData;

/**
 * Reads the new values of the time series of running executions.
 */
public interface ITimeSeriesDataUpdater {

	void registerInterest(TimeSeriesData data);

	void removeInterest(TimeSeriesData data);

	void removeAllInterest();
}
