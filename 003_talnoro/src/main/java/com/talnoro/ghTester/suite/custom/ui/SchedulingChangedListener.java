/*
 * Receives the recomputed, possibly null, ScheduleInfo whenever a SchedulePanel selection changes.
 */
package com.talnoro.ghTester.suite.custom.ui;

import com.talnoro.ghTester.testexecution.model.ScheduleInfo;

public interface SchedulingChangedListener {
	public void schedulingChanged( ScheduleInfo info );
}
