/*
 * Describes one named transaction as a pair of start and end action ids. It also records whether
 * its status comes from the test's overall result. The timing-point keys for lookups are built
 * once from those ids.
 */
package com.talnoro.ghTester.performance;

import com.talnoro.ghTester.runtime.TimingPoint;

public class TransactionDefinition {
	private final String m_name;

	private final String m_startAction;

	private final String m_endAction;

	private final boolean m_statusAtTestEnd;

	private final TimingPoint m_startKey;

	private final TimingPoint m_endKey;

	public TransactionDefinition(String name, String startActionId, String endActionId, boolean statusAtTestEnd) {
		m_name = name;
		m_startAction = startActionId;
		m_endAction = endActionId;
		m_statusAtTestEnd = statusAtTestEnd;
		// The keys are derived once here, so each lookup during processing reuses the same
		// start-typed and end-typed key objects.
		m_startKey = TimingPoint.createKey(startActionId, TimingPoint.TRANSACTION_START);
		m_endKey = TimingPoint.createKey(endActionId, TimingPoint.TRANSACTION_END);
	}

	public String getEndAction() {
		return m_endAction;
	}

	public String getName() {
		return m_name;
	}

	public String getStartAction() {
		return m_startAction;
	}

	public boolean isStatusAtTestEnd() {
		return m_statusAtTestEnd;
	}

	public TimingPoint getTransactionStartKey() {
		return m_startKey;
	}

	public TimingPoint getTransactionEndKey() {
		return m_endKey;
	}
}
