package com.talnoro.ghTester.suite.archive.policies.model;

/**
 * One suite run listed by the suite-run archive: its execution, when it ran, how it ended and when
 * it expires from the archive.
 */
public class SuiteRunHistoryItem {

	private final Long m_executionId;
	private final String m_suiteId;
	private final String m_name;
	private final String m_label;
	private final Long m_executionDate;
	private final String m_status;
	private final Long m_expires;

	/**
	 * @param executionDate when the run started, in epoch milliseconds
	 * @param status the run's status as shown to the user
	 * @param expires when the run expires, in epoch milliseconds, or null when it never does
	 */
	public SuiteRunHistoryItem(Long executionId, String suiteId, String name, String label, Long executionDate, String status, Long expires) {
		m_executionId = executionId;
		m_suiteId = suiteId;
		m_name = name;
		m_label = label;
		m_executionDate = executionDate;
		m_status = status;
		m_expires = expires;
	}

	public Long getExecutionId() {
		return m_executionId;
	}

	public String getSuiteId() {
		return m_suiteId;
	}

	public String getName() {
		return m_name;
	}

	public String getLabel() {
		return m_label;
	}

	public Long getExecutionDate() {
		return m_executionDate;
	}

	public String getStatus() {
		return m_status;
	}

	public Long getExpires() {
		return m_expires;
	}
}
