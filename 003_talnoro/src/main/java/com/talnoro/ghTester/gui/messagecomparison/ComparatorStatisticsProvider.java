/*
 * Gives callers access to a ComparatorStatistics for reading difference totals.
 */
package com.talnoro.ghTester.gui.messagecomparison;

public interface ComparatorStatisticsProvider {
	ComparatorStatistics getComparatorStatistics();
}
