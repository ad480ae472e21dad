/*
 * Launches a database stub item by fetching its resource, building a launch with a new compile
 * context and the project's security token, attaching the caller's job status listeners,
 * registering the launch with the job model and starting it on its own thread.
 */
package com.talnoro.ghTester.testexecution.model;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.compilation.EditableResourceFetcher;
import com.talnoro.ghTester.gui.DatabaseStubResource;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.jobs.JobStatusListener;

import org.eclipse.core.runtime.IProgressMonitor;

public class DatabaseStubExecutor implements ResourceExecutor {
	@Override
	public boolean execute(ExecutorContext context, IApplicationItem item, ExecuteResourceModifiers mods, IProgressMonitor monitor) {
		EditableResourceFetcher fetcher = context.getResourceFetcher();
		DatabaseStubResource dbr = (DatabaseStubResource) fetcher.fetch(item);
		
		ILaunch l = new DatabaseStubLaunch(context.getWorkspace().createCompileContext(), dbr, dbr.getProject().getProjectDefinition().getSecurityToken());
		if (l != null) {
			for (JobStatusListener jsl : mods.getJobStatusListeners()) {
				l.addJobStatusListener(jsl);
			}
			context.getWorkspace().getJobModel().addInfo(l);
			context.getWorkspace().getJobExecutor().executeInOwnThread(l);
		} else {
			return true;
		}
		// Returns as soon as the launch is started, without waiting for it to finish, so the
		// result says nothing about the stub's outcome.
		return true;
	}
}
