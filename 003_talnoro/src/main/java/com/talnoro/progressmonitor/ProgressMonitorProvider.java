package com.talnoro.progressmonitor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.ProgressProvider;

/**
 * The job manager's progress provider in the workbench: a job that a progress dialog runs gets
 * the dialog's monitor, any other job a null monitor.
 */
public final class ProgressMonitorProvider extends ProgressProvider {

	private static final ProgressMonitorProvider INSTANCE = new ProgressMonitorProvider();

	private final Map<Job, IProgressMonitor> m_monitors = new ConcurrentHashMap<Job, IProgressMonitor>();
	private volatile IJobManager m_installedOn;

	private ProgressMonitorProvider() {
	}

	public static ProgressMonitorProvider getInstance() {
		return INSTANCE;
	}

	/** Makes this the job manager's progress provider. */
	public void install(final IJobManager jobManager) {
		jobManager.setProgressProvider(this);
		m_installedOn = jobManager;
	}

	boolean isInstalled() {
		return m_installedOn != null;
	}

	/** The job's next run reports to the monitor. */
	void register(final Job job, final IProgressMonitor monitor) {
		m_monitors.put(job, monitor);
	}

	void unregister(final Job job) {
		m_monitors.remove(job);
	}

	@Override
	public IProgressMonitor createMonitor(final Job job) {
		final IProgressMonitor monitor = m_monitors.get(job);
		return monitor == null ? new NullProgressMonitor() : monitor;
	}
}
