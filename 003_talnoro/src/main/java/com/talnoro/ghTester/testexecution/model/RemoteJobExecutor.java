/*
 * Runs an application item remotely. It builds a RemoteExecutionJob from the context's job data,
 * project indirection, HTTP services and environment id, the modifiers' execution agent and the
 * stored security context, then registers the job with the workspace job model and starts it on
 * its own thread.
 */
package com.talnoro.ghTester.testexecution.model;

import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.remote.RemoteExecutionJob;
import com.talnoro.ghTester.runtime.jobs.ILaunch;

import org.eclipse.core.runtime.IProgressMonitor;

public class RemoteJobExecutor implements ResourceExecutor {

	private final SecurityContext securityContext;

	public RemoteJobExecutor(SecurityContext securityContext) {
		this.securityContext = securityContext;
	}

	@Override
	public boolean execute(ExecutorContext context, IApplicationItem item, ExecuteResourceModifiers mods, IProgressMonitor monitor) {
		ILaunch job = new RemoteExecutionJob(context.createJobData(item), context.getProjectIndirection(), context.getHttpServices(),
				item, context.getEnvironmentID(), mods.getExecutionAgent(), securityContext);

		// The job is added to the job model before it is started, and true is returned once it has
		// been handed to its thread, whatever the remote run later does.
		context.getWorkspace().getJobModel().addInfo(job);
		context.getWorkspace().getJobExecutor().executeInOwnThread(job);
		return true;
	}
}
