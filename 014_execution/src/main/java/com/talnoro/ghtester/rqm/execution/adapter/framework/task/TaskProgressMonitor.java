/*
 * Callbacks through which a task reports its start, percentage progress and completion.
 */
package com.talnoro.ghtester.rqm.execution.adapter.framework.task;

public interface TaskProgressMonitor {

	void markAsStarted();
	
	void markProgress(int percentageComplete);
	
	void markAsComplete();
}
