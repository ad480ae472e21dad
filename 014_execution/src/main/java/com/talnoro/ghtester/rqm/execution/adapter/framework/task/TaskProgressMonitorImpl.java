/*
 * Reports task progress by printing one line to standard output for each callback, with no state
 * kept between calls.
 */
package com.talnoro.ghtester.rqm.execution.adapter.framework.task;

import com.talnoro.ghtester.rqm.common.RQMResource;
import com.talnoro.ghtester.rqm.execution.adapter.framework.BaseAdapter;

public class TaskProgressMonitorImpl implements TaskProgressMonitor {

	/**
	 * The adapter and task arguments are not stored, so every instance prints the same messages.
	 */
	public TaskProgressMonitorImpl(BaseAdapter adapter, RQMResource task) {
		
	}
	
	@Override
	public void markAsStarted() {
		System.out.println("Test started");	
	}

	@Override
	public void markProgress(int percentageComplete) {
		System.out.println("Test at " + percentageComplete + "%");
	}

	@Override
	public void markAsComplete() {
		System.out.println("Test complete");
	}
	
}
