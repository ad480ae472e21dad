package com.talnoro.ghTester.runtime.testsuite;

import com.talnoro.ghTester.runtime.jobs.ILaunch;

/**
 * Simple listener interface for being informed of a job token being created.
 */
public interface JobCreationListener {
	/**
	 * Reports that a job has been created
	 * 
	 * @param job
	 *            the newly created job.
	 */
	public void jobCreated(ILaunch job);
}
