package com.talnoro.ghTester.runtime.jobs;

import java.util.Collection;

/**
 * Gives empty bodies for the JobUiModelListener callbacks, so a subclass overrides only the ones
 * it needs.
 */
public class JobModelListenerAdaptor implements JobUiModelListener {

	@Override
	public void jobsAdded(Collection<ILaunch> addedJobs) {
	
	}

	@Override
	public void jobsRemoved(Collection<ILaunch> removedJobs) {
		
	}

	@Override
	public void jobSelectionChanged(ILaunch newSelection, ILaunch prevSelection) {
		
	}

}
