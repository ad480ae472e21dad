/*
 * Called with the new series when a polled series set grows.
 */
package com.talnoro.ghviewer.dictionary.update;

public interface ISubsourceSeriesUpdateListener {

	void onTimeSubsourceSeriesEvent(SubsourceSeriesInfoEvent subsourceSeriesEvent);
}
