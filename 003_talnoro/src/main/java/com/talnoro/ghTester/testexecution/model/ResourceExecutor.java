package com.talnoro.ghTester.testexecution.model;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Runs one execution resource. Implementations start the work on another thread, so true means the
 * run was launched rather than that it passed.
 */
public interface ResourceExecutor {

	/**
	 * Executes the execution resource.
	 * 
	 * @param context
	 *            information about the context of the execution. Allows access to some of the core resources.
	 * @param item
	 *            the execution resource definition
	 * @param monitor
	 *            for reporting feedback while this task is being executed
	 * @return <code>true</code> if the execution was successful. <code>false</code> if the execution failed.
	 */
	boolean execute(ExecutorContext context, IApplicationItem item, ExecuteResourceModifiers mods, IProgressMonitor monitor);

}
