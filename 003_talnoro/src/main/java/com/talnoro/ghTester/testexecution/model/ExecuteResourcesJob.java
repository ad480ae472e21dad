/*
 * Runs a list of execution commands one after another as a background Eclipse job, showing each
 * command's string as a progress subtask. It first resolves the environment ID, using the
 * project's environment registry when the details give none. It then builds one ExecutorContext
 * that every command shares. Each command gets that context and the details' modifiers. A failed
 * command marks the final status as an error but does not stop the remaining commands.
 */
package com.talnoro.ghTester.testexecution.model;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.testexecution.ui.actions.ExecutionJobDetails;

import org.eclipse.core.internal.jobs.JobStatus;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.jobs.Job;

/**
 * A job that is able to execute a number of
 * {@link ExecutionCommand}s within the context of a given
 * workbench window.
 */
public class ExecuteResourcesJob extends Job {

    private final GHTesterWorkspace m_workspace;

    private final ExecutionJobDetails m_details;

    private final IWorkbenchWindow m_window;

	/**
	 * @param window
	 *            the workbench window
	 * @param details
	 *            details of resources to be executed
	 */
	public ExecuteResourcesJob(IWorkbenchWindow window, GHTesterWorkspace workspace, ExecutionJobDetails details) {
        // The job's name comes from the details, so details must not be null.
        super(details.getExecutionJobName());
        m_window = window;
        m_workspace = workspace;
        m_details = details;
    }

    public ExecutionJobDetails getDetails() {
        return m_details;
    }

	protected IStatus run(IProgressMonitor monitor) {
        // Total work is UNKNOWN, so the worked(1) calls below show activity rather than a
        // percentage.
        monitor.beginTask(m_details.getExecutionJobName(), IProgressMonitor.UNKNOWN);
        try {

        	String environmentId = m_details.getEnvironmentId();
            // use the project environment if not explicitly set
            if (environmentId == null) {
                environmentId = m_workspace.getProject().getEnvironmentRegistry().getEnvironmentID();
            }
            
        	ExecutorContext context = new ExecutorContext(m_window, m_workspace, environmentId);

        	int status = IStatus.OK;
            for (ExecutionCommand executor : m_details.getCommands()) {
                // Cancellation is checked only between commands. The exception skips the status
                // return, while finally still calls done.
                if (monitor.isCanceled()) {
                	throw new OperationCanceledException();
				}
                monitor.subTask(executor.getCommandString());
                boolean resourceExecuted = executor.execute(context, m_details.getMods(), monitor);
                if (!resourceExecuted) {
					// Once status is ERROR it stays ERROR. For example, commands returning true,
					// false, true give ERROR overall.
					status = IStatus.ERROR;
				}
                monitor.worked(1);
            }
            return new JobStatus(status, this, GHMessages.ExecuteResourcesJob_compilationFinished);
        } finally {
            monitor.done();
        }
    }
}
