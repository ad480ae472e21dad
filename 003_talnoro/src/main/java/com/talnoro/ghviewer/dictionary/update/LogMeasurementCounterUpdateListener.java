/*
 * Called with the ids and names of newly found log measurement counters.
 */
package com.talnoro.ghviewer.dictionary.update;

public interface LogMeasurementCounterUpdateListener {

	void onLogMeasurementCounterAdded(LogMeasurementCounterEvent event);
}
