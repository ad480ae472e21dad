/*
 * Declares how jobs are made for a resource under a compile context: a runnable test job, a job
 * for a failed compilation, and job data for an item.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.engine.Context;
import com.talnoro.ghTester.runtime.JobData;
import com.talnoro.ghTester.runtime.jobs.ILaunch;

public interface TaskCreator {
	ILaunch createTestJob(CompileContext cc, EditableResource resource, Context excludeRoot);
	ILaunch createFailureJob(CompileContext compileContext,EditableResource resource,  Context excludeRoot);
	JobData createJobData(IApplicationItem resourceItem);
}
