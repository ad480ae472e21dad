/*
 * Holds an optional start and end time and derives their difference.
 */
package com.talnoro.ghTester.results.model;

public class TimeInterval {

	private final Long m_startTime; 
	private final Long m_endTime;
	
	protected TimeInterval(Long startTime, Long endTime) {
		m_startTime = startTime;
		m_endTime = endTime;
	}

	public final Long getStartTime() {
		return m_startTime;
	}

	public final Long getEndTime() {
		return m_endTime;
	}
	
	/**
	 * Returns null when either bound is null; for start 1000 and end 1500 it returns 500.
	 */
	public final Long getDuration() {
		return (m_endTime != null && m_startTime != null) ? (m_endTime - m_startTime) : null;
	}
}
