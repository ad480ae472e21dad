/*
 * System variable "SYSTEM_ITERATION_NUMBER" that reports the shared SystemIterationCount's data
 * and marks itself deprecated.
 */
package com.talnoro.ghTester.project;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.tags.system.SystemVariable;

/**
 * This variable is deprecated.
 */
public class DeprecatedSystemIterationVariable extends SystemVariable {

	public static final String ID = "SYSTEM_ITERATION_NUMBER"; //$NON-NLS-1$

	private final SystemIterationCount m_count;

	public DeprecatedSystemIterationVariable(final SystemIterationCount count) {
		super(ID, GHMessages.DeprecatedSystemIterationVariable_variableContainIteration);
		m_count = count;
	}

	@Override
	public String getValue() {
		// Read from the counter on each call rather than cached, so it always shows the counter's
		// current data.
		return m_count.getSystemData();
	}

	public boolean isDeprecated() {
		return true;
	}
}
