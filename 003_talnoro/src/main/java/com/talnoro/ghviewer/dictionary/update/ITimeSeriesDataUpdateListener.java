/*
 * Called when polling appends values to a watched time series.
 */
package com.talnoro.ghviewer.dictionary.update;

public interface ITimeSeriesDataUpdateListener {

	void onTimeSeriesDataEvent(TimeSeriesDataEvent event);
}
