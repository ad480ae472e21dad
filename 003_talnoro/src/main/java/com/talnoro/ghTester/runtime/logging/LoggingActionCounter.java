/*
 * Counts logging action results per role.
 */
package com.talnoro.ghTester.runtime.logging;

import com.talnoro.ghTester.gui.LoggingActionProperties;

/**
 * Class to hold logging results. Basically a counter.
 *
 */
public class LoggingActionCounter {
	
    /**
     * One slot per role, indexed by the role's integer value, which must lie in 0 to 2; all counts
     * start at 0.
     */
    int[] m_loggingResults = new int[3];

	public void increment(final LoggingActionProperties.Role returnResult) {
		m_loggingResults[returnResult.integer]++;
	}

	public int getCount(final LoggingActionProperties.Role returnResult) {
		return m_loggingResults[returnResult.integer];
	}

}
