package com.talnoro.ghviewer.dictionary.update;

import java.util.Map;

/**
 * New log measurement counters: their ids and names.
 */
public class LogMeasurementCounterEvent {

	private final Map<Integer, String> m_counters;

	public LogMeasurementCounterEvent(Map<Integer, String> counters) {
		m_counters = counters;
	}

	public Map<Integer, String> getCounters() {
		return m_counters;
	}
}
