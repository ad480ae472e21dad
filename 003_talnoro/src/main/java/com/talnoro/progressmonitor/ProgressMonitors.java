package com.talnoro.progressmonitor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

import com.google.common.base.Predicate;

/** Progress monitors and tests for work that can be stopped. */
public final class ProgressMonitors {

	private ProgressMonitors() {
	}

	/** @return a monitor that reports cancelled once the thread that made it is interrupted */
	public static IProgressMonitor isInterrupted() {
		final Thread thread = Thread.currentThread();
		return new NullProgressMonitor() {
			@Override
			public boolean isCanceled() {
				return super.isCanceled() || thread.isInterrupted();
			}
		};
	}

	/** @return a predicate that holds once the monitor is cancelled */
	public static Predicate<Void> isCanceledPredicate(final IProgressMonitor monitor) {
		return input -> monitor.isCanceled();
	}
}
