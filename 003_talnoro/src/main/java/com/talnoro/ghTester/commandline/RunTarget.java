package com.talnoro.ghTester.commandline;

import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.gui.ActionNodeProvider;
import com.talnoro.ghTester.project.core.Project;

/**
 * Implementers determine runnable resources and the environment to run them in.
 */
public interface RunTarget {
	
	/**
	 * Returns the resource identifier of the resource to run.
	 * @param project The project to resolve the resource identifier in.
	 * @return The resource identifier of the resource to run.
	 */
	String getResourceID(Project project);

	/**
	 * Returns an action node provider for the given resource identifier.
	 * @param project The project where environments can be found.
	 * @return an action node provider for the given resource identifier.
	 */
	ActionNodeProvider getActionNodeProvider(Project project);

	/**
	 * Returns the environment that the resource identifier returned by
	 * {@link #getResourceID(Project)} should run in.
	 * @param project project from which to get environment hierarchy
	 * @return The environment that the resource identifier should run in.
	 */
	Environment getEnvironment(Project project);
}
