package com.talnoro.ghviewer.dictionary.series;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * One series of a subsource in one execution: a row of the subsource's NAME_mrv table, with the
 * fixed values that tell it from the others and the time range of its values.
 */
public class Series1D {

	private String m_displayText;
	private String m_seriesText;
	private long m_mrvId;
	private long m_dataCount;
	private long m_startTime;
	private long m_endTime;
	private final List<Series> m_series = new ArrayList<Series>();
	private Series2D m_series2D;

	/**
	 * @param seriesText identifies the series across executions: its fixed values joined
	 */
	public void initialise(String displayText, String seriesText, long mrvId, long dataCount, long startTime, long endTime) {
		m_displayText = displayText;
		m_seriesText = seriesText;
		m_mrvId = mrvId;
		m_dataCount = dataCount;
		m_startTime = startTime;
		m_endTime = endTime;
	}

	public void addSeries(Series series) {
		m_series.add(series);
	}

	public Collection<Series> getSeries() {
		return Collections.unmodifiableList(m_series);
	}

	public String getDisplayText() {
		return m_displayText;
	}

	public String getSeriesText() {
		return m_seriesText;
	}

	public long getMrvId() {
		return m_mrvId;
	}

	public long getDataCount() {
		return m_dataCount;
	}

	public long getStartTime() {
		return m_startTime;
	}

	public long getEndTime() {
		return m_endTime;
	}

	public Series2D getSeries2D() {
		return m_series2D;
	}

	void setSeries2D(Series2D series2D) {
		m_series2D = series2D;
	}

	@Override
	public String toString() {
		return m_displayText;
	}
}
