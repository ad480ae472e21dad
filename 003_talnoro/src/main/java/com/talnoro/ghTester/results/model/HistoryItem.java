package com.talnoro.ghTester.results.model;

import java.util.Date;

/**
 * A row of a results history: the execution's key in the results database and when it started.
 *
 * @param <T> the type of the execution key
 */
public class HistoryItem<T> {

	private final T m_id;
	private final Date m_startTime;

	public HistoryItem(T id, Date startTime) {
		m_id = id;
		m_startTime = startTime;
	}

	public T getId() {
		return m_id;
	}

	public Date getStartTime() {
		return m_startTime;
	}
}
