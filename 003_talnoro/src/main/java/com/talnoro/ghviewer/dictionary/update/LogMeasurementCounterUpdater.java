package com.talnoro.ghviewer.dictionary.update;

/**
 * Looks for the log measurement counters an execution records.
 */
public interface LogMeasurementCounterUpdater {

	void startPolling();

	void stopPolling();

	boolean addListener(LogMeasurementCounterUpdateListener listener);

	boolean removeListener(LogMeasurementCounterUpdateListener listener);
}
