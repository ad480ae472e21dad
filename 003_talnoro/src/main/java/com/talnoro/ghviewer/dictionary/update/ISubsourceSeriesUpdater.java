package com.talnoro.ghviewer.dictionary.update;

import com.talnoro.ghviewer.dictionary.series.Series2D;

/**
 * Looks for the new series of running executions.
 */
public interface ISubsourceSeriesUpdater {

	void registerInterest(Series2D series);

	void removeInterest(Series2D series);

	void removeAllInterest();
}
