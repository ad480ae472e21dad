package com.talnoro.ghTester.runtime.jobs;

import java.util.List;

/**
 * Empty callbacks, so subclasses override only the job-model events they need.
 */
public class JobModelListenerAdaptor implements JobModelListener {

	@Override
	public void jobsAdded(List<ILaunch> addedJobs) {
	
	}

	@Override
	public void jobsRemoved(List<ILaunch> removedJobs) {
		
	}

	@Override
	public void jobSelectionChanged(ILaunch newSelection, ILaunch prevSelection) {
		
	}

}
