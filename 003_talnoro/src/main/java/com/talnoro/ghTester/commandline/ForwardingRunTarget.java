/*
 * Run target that forwards every lookup unchanged to a wrapped target, so subclasses override only
 * the methods whose answer they need to change.
 */
package com.talnoro.ghTester.commandline;

import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.gui.ActionNodeProvider;
import com.talnoro.ghTester.project.core.Project;

public class ForwardingRunTarget implements RunTarget {
	private final RunTarget delegate;
	
	/**
	 * Only subclasses can construct it; the delegate is stored as given.
	 */
	protected ForwardingRunTarget(RunTarget delegate) {
		this.delegate = delegate;
	}

	@Override
	public String getResourceID(Project project) {
		return delegate.getResourceID(project);
	}

	@Override
	public ActionNodeProvider getActionNodeProvider(Project project) {
		return delegate.getActionNodeProvider(project);
	}

	@Override
	public Environment getEnvironment(Project project) {
		return delegate.getEnvironment(project);
	}

}
