package com.talnoro.ghTester.commandline;

import com.talnoro.ghTester.runtime.jobs.ILaunch;

/**
 * Listener for runtest jobs. 
 *
 */
public interface JobListener {
	
	/**
	 * Fired after a new job has been created.
	 * @param newJob the new job.
	 */
	void jobCreated(ILaunch newJob);

	/**
	 * Fired when the job is finished.
	 * @param job the finished job.
	 */
	void jobFinished(ILaunch job);
}
