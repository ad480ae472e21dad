package com.talnoro.ghTester.runtime.jobs;

import java.util.concurrent.TimeUnit;

/**
 * Callers pass the time and the unit together to bound how long getExecutionId waits.
 */
public interface ExecutionIdExposer {
	/**
	 * Get the execution id, waiting up to the given amount of time for it to be present.
	 *
	 * @param time The timeout in case the execution id takes too long to be present
	 * @param unit The time unit
	 * @return The execution id
	 */
	String getExecutionId(int time, TimeUnit unit);
}
