package com.talnoro.ghTester.performance;

import com.talnoro.ghTester.system.console.Console;

/**
 * The executor calls next once per round on each series whose hasNext is true, and averages
 * getPercentageComplete across all series.
 */
public interface DistributedTestSeries
{
	int getPercentageComplete();

	boolean hasNext();

	/**
	 * Creates the next test in this series. If a test hasn't been prepared properly
	 * the method will return null.
	 *
	 * @param mc the master controller for this series
	 * @param console the console for logging information to
	 * @param peformanceTestId the id of the performance test this series belongs to
	 * @return the non-null {@link DistributedTest} or null, if the {@link DistributedTest} could not be prepared successfully
	 */
	DistributedTest next( MasterController mc, Console console, long peformanceTestId);

	/**
	 * Return maximum agent load for this test series
	 * @return max agent load
	 */
	int getMaximumLoad();
}
