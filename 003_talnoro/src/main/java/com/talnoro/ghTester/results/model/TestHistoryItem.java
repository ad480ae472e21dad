/*
 * Holds one row of test-run history: the suite, scenario and environment a run used, its notes and
 * status, and its iteration counts. The id and start time go to the HistoryItem superclass. Every
 * other field is final and set only by the constructor, so each getter returns what was passed in.
 */
package com.talnoro.ghTester.results.model;

import java.util.Date;

public class TestHistoryItem extends HistoryItem<Object> {

	private final String m_suite;
	private final String m_suiteId;
	private final String m_suiteExecutionId;
	private final String m_scenario;
	private final String m_environment;
	private final String m_notes;
	private final String m_status;
	private final int m_totalIterations;
	private final int m_iterationsPassed;
	private final int m_iterationsFailed;

	/**
	 * Values are stored as given with no checks, so nulls and counts that do not add up pass
	 * through unchanged.
	 */
	public TestHistoryItem(Object id, String suite, String suiteId, String suiteExecutionId, String scenario, String environment,
			Date startTime, String notes, String status, int totalIterations, int interationsPassed,
			int iterationsFailed) {
		super(id, startTime);
		m_suite = suite;
		m_suiteId = suiteId;
		m_suiteExecutionId = suiteExecutionId;
		m_scenario = scenario;
		m_environment = environment;
		m_notes = notes;
		m_status = status;
		m_totalIterations = totalIterations;
		m_iterationsPassed = interationsPassed;
		m_iterationsFailed = iterationsFailed;
	}

	public String getSuite() {
		return m_suite;
	}

	public String getSuiteId() {
		return m_suiteId;
	}

	public String getSuiteExecutionId() {
		return m_suiteExecutionId;
	}

	public String getScenario() {
		return m_scenario;
	}

	public String getEnvironment() {
		return m_environment;
	}

	public String getNotes() {
		return m_notes;
	}

	public String getStatus() {
		return m_status;
	}

	public int getTotalIterations() {
		return m_totalIterations;
	}

	public int getIterationsPassed() {
		return m_iterationsPassed;
	}

	public int getIterationsFailed() {
		return m_iterationsFailed;
	}
}
