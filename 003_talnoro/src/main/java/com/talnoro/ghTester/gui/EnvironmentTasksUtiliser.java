package com.talnoro.ghTester.gui;

/**
 * Something that can use environment tasks, such as a test or another environment task. 
 */
public interface EnvironmentTasksUtiliser {

	/**
	 * Gives the settings that choose which environment tasks are used and whether a failure
	 * prevents execution.
	 */
	EnvironmentTasksSelectionProperties getEnvironmentTasksSelectionProperties();
	
}
