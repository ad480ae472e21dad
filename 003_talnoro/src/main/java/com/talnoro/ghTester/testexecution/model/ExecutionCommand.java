package com.talnoro.ghTester.testexecution.model;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Represents a command to execute a given resource.
 */
public interface ExecutionCommand {
	
	/**
	 * Returns the string representation of this command.
	 * @return The string representation of this command.
	 */
	public String getCommandString();
	
    /**
     * Executes the resource and returns true on success, false otherwise.
     * 
     * @param context  provides access to useful resources and services
     * @param mods     an instance of class ExecuteResourceModifiers
     * @param monitor
     *            the monitor to use to report progress information.
     *            @returns false if not successfully executed (e.g. an error) 
     */
    public boolean execute(ExecutorContext context, ExecuteResourceModifiers mods, IProgressMonitor monitor);
}
