package com.talnoro.ghviewer.dictionary.update;

import com.talnoro.ghviewer.dictionary.series.TimeSeriesData;

/**
 * Values were added to a time series, from the given index on.
 */
public class TimeSeriesDataEvent {

	private final TimeSeriesData m_data;
	private final long m_startIndex;

	public TimeSeriesDataEvent(TimeSeriesData data, long startIndex) {
		m_data = data;
		m_startIndex = startIndex;
	}

	public TimeSeriesData getTimeSeriesData() {
		return m_data;
	}

	public long getStartIndex() {
		return m_startIndex;
	}
}
