package com.talnoro.ghTester.runtime.jobs;

/**
 * Implementations record a failure along with a message meant for the user.
 */
public interface FailableJob {
	/**
	 * Used to flag that the job has failed.
	 * 
	 * @param message The message to get back to the user on what failed.
	 */
	void fail(final String message);
}
