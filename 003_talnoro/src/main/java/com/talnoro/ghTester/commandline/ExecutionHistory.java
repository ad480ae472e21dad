package com.talnoro.ghTester.commandline;

import com.talnoro.ghTester.engine.TaskEvent;
import com.talnoro.ghTester.engine.TaskListener;

/**
 * Captures the execution result for a test batch.
 * 
 *
 */
public class ExecutionHistory implements TaskListener  {
	
	private int m_completedCount = 0;   // How many tests have completed execution.
	private int m_failedCount    = 0;   // How many tests have failed.  These tests are included in completedCount.
	 
	/**
	 * Count the results of the executed tests. Ignores stubs.
	 */
	@Override
	public void taskStatus(TaskEvent taskEvent) {
		// execution completed
		if (taskEvent.getEventType() == TaskEvent.TASK_COMPLETE){
			// Detaches on completion, so one registration counts a task at most once.
			taskEvent.getSource().removeTaskListener(this);

			// Tasks without an application item are ignored entirely, as are stubs. The failed
			// count is always a subset of the completed count.
			if ((taskEvent.getSource().getApplicationItem() != null) && 
				!"stub_resource".equals(taskEvent.getSource().getApplicationItem().getType())) {

				m_completedCount++;
				
				if (taskEvent.getSource().hasFailed()){
					m_failedCount++;
				}
			}
		}
	}

	/**
	 * @return the number of executed tests that failed.
	 */
	public int getFailedTestCount() {
		return m_failedCount;
	}

	/**
	 * @return the total number of executed tests that completed execution.
	 */
	public int getTotalTestCount() {
		return m_completedCount;
	}
}
