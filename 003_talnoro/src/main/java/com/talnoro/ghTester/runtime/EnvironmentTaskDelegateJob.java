/*
 * Wraps another launch for one environment-task phase, giving it a phase-specific display name, an
 * environment-task icon, and a user-controlled flag.
 */
package com.talnoro.ghTester.runtime;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.testexecution.model.DelegatingILaunch;
import com.talnoro.ghTester.testexecution.model.EnvironmentTaskExecutor;

import java.text.MessageFormat;

public class EnvironmentTaskDelegateJob extends DelegatingILaunch {
	private final EnvironmentTaskExecutor.EnvironmentTaskPhase phase;

	public EnvironmentTaskDelegateJob(ILaunch delegate, EnvironmentTaskExecutor.EnvironmentTaskPhase phase) {
		super(delegate);
		this.phase = phase;
		// The wrapper registers itself on the delegate, so it receives the delegate's status
		// changes.
		delegate.addJobStatusListener(this);
	}

	@Override
	public String getName() {
		String pattern = null;
		// A null phase throws NullPointerException here; any phase other than PREPARE or CLEANUP
		// uses the generic pattern.
		switch (this.phase) {
		case PREPARE:
			pattern  = GHMessages.EnvironmentTaskDelegateJob_prepareTask;
			break;
		case CLEANUP:
			pattern  = GHMessages.EnvironmentTaskDelegateJob_cleanupTask;
			break;
		default:
			pattern  = GHMessages.EnvironmentTaskDelegateJob_envTask;
			break;
		}
		// Formats the chosen pattern with the superclass name as its first argument.
		return MessageFormat.format(pattern, super.getName());
	}

	@Override
	public String getIconURL() {
		return "com/talnoro/ghTester/environment/earth_tasks_indent.png"; //$NON-NLS-1$
	}

	@Override
	public boolean isUserControlled() {
		return true;
	}

}
