package com.talnoro.ghTester.project.resultpublisher;

/**
 * An earlier run offered when choosing which run a report publishes: the text shown (its start
 * time) and its execution id. Id -1 stands for the run that is about to happen.
 */
public class SimpleHistoryItem {

	private final String m_label;
	private final Long m_id;

	public SimpleHistoryItem(String label, Long id) {
		m_label = label;
		m_id = id;
	}

	public Long getId() {
		return m_id;
	}

	/**
	 * The combo box shows this.
	 */
	@Override
	public String toString() {
		return m_label;
	}
}
