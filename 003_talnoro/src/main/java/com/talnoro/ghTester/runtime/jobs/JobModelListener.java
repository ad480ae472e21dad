package com.talnoro.ghTester.runtime.jobs;

import java.util.Collection;

/**
 * Listener for jobs being added to or removed from a {@link JobModel}.
 *
 */
public interface JobModelListener {
	/**
	 * Log that the following <code>addedJobs</code> have been added to this job root.
	 *
	 * @param addedJobs
	 * 		The jobs added to this job root.
	 */
	default void jobsAdded(final Collection<ILaunch> addedJobs) { }

	/**
	 * Log that the following <code>removedJobs</code> have been removed from this job root.
	 *
	 * @param removedJobs
	 * 		The jobs that have been removed from this job root.
	 */
	default void jobsRemoved(final Collection<ILaunch> removedJobs) { }
}
