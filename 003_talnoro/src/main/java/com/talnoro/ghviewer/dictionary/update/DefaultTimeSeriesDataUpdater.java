/*
 * Polls on a timer for the values of each registered time series that come after its last time,
 * and appends them so its listeners learn of the new indices. The timer runs only while at least
 * one series is registered.
 */
package com.talnoro.ghviewer.dictionary.update;

import com.talnoro.ghviewer.dictionary.ISQLHandler;
import com.talnoro.ghviewer.dictionary.SQLHandlerException;
import com.talnoro.ghviewer.dictionary.series.TimeSeriesData;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Polls while any series is registered, adding the values recorded after each series' last one.
 */
public class DefaultTimeSeriesDataUpdater extends AbstractUpdateController implements ITimeSeriesDataUpdater {

	private final List<TimeSeriesData> m_data = new CopyOnWriteArrayList<TimeSeriesData>();

	public DefaultTimeSeriesDataUpdater(ISQLHandler sqlHandler, long pollingMillis) {
		super(sqlHandler, pollingMillis);
	}

	@Override
	public void registerInterest(TimeSeriesData data) {
		m_data.add(data);
		startTimer();
	}

	@Override
	public void removeInterest(TimeSeriesData data) {
		m_data.remove(data);
		if (m_data.isEmpty()) {
			stopTimer();
		}
	}

	@Override
	public void removeAllInterest() {
		m_data.clear();
		stopTimer();
	}

	@Override
	public void runUpdate() {
		for (TimeSeriesData data : m_data) {
			try {
				// getLastTime gives -1 when there are no values, so an empty series is read from
				// 0. With a last value at 5000 ms, the read starts at 5001.
				long from = data.getLastTime() + 1;
				// Asks only for this series' counter, with the same execution and summary width,
				// so the slots that are read match the slots the series holds.
				for (TimeSeriesData read : getSQLHandler().getSeriesData(Collections.singletonList(data.getCounter()), data.getSeries1D(), from, -1L, data.getExecutionId(), data.getSummary())) {
					data.append(read);
				}
			} catch (SQLHandlerException e) {
				Logger.getLogger(DefaultTimeSeriesDataUpdater.class.getName()).log(Level.WARNING, e.getMessage(), e);
			}
		}
	}
}
