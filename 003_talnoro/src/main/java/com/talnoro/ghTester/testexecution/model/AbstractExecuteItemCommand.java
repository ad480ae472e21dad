/*
 * Wraps an application item and a resource executor as an execution command whose text is the
 * item's display path; running it hands the item to the executor, then records the item's ID in
 * the context's run history.
 */
package com.talnoro.ghTester.testexecution.model;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;

import org.eclipse.core.runtime.IProgressMonitor;

public class AbstractExecuteItemCommand implements ExecutionCommand {
	private final IApplicationItem m_applicationItem;
	private final ResourceExecutor m_executor;
	
	public AbstractExecuteItemCommand( IApplicationItem applicationItem, ResourceExecutor executor) {
		this.m_applicationItem = applicationItem;
		this.m_executor = executor;
	}
	
	@Override
	public final String getCommandString() {
		return m_applicationItem.getDisplayPath();
	}

	@Override
	public final boolean execute(ExecutorContext context, ExecuteResourceModifiers mods, IProgressMonitor monitor) {
		boolean execute = m_executor.execute(context, m_applicationItem, mods, monitor);
		// The ID is recorded whether the executor reports true or false, so items that did not
		// succeed are still logged as executed.
		context.getRunHistory().applicationItemIDExecuted(m_applicationItem.getID());
		return execute;
	}

}
