/*
 * Polls on a timer for new series of each registered series set and merges them in. The timer runs
 * only while at least one set is registered.
 */
package com.talnoro.ghviewer.dictionary.update;

import com.talnoro.ghviewer.dictionary.ISQLHandler;
import com.talnoro.ghviewer.dictionary.SQLHandlerException;
import com.talnoro.ghviewer.dictionary.series.Series2D;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Polls while any series set is registered, adding the series its execution recorded since.
 */
public class DefaultSubsourceSeriesUpdater extends AbstractUpdateController implements ISubsourceSeriesUpdater {

	private final List<Series2D> m_series = new CopyOnWriteArrayList<Series2D>();

	public DefaultSubsourceSeriesUpdater(ISQLHandler sqlHandler, long pollingMillis) {
		super(sqlHandler, pollingMillis);
	}

	@Override
	public void registerInterest(Series2D series) {
		m_series.add(series);
		startTimer();
	}

	@Override
	public void removeInterest(Series2D series) {
		// Removes one occurrence, so a set registered twice must be removed twice before the timer
		// stops.
		m_series.remove(series);
		if (m_series.isEmpty()) {
			stopTimer();
		}
	}

	@Override
	public void removeAllInterest() {
		m_series.clear();
		stopTimer();
	}

	@Override
	public void runUpdate() {
		for (Series2D series : m_series) {
			try {
				series.merge(getSQLHandler().getAvailableSeries(series.getSubsource(), series.getInstanceId()));
			} catch (SQLHandlerException e) {
				Logger.getLogger(DefaultSubsourceSeriesUpdater.class.getName()).log(Level.WARNING, e.getMessage(), e);
			}
		}
	}
}
