package com.talnoro.progressmonitor;

import javax.swing.JPanel;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * The body of a progress dialog. The running job reports through {@link #getMonitor()}, whose
 * calls arrive here on the job's thread; a panel that updates its widgets moves onto the event
 * thread itself.
 */
public abstract class ProgressPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final NullProgressMonitor m_monitor = new NullProgressMonitor() {
		@Override
		public void beginTask(final String name, final int totalWork) {
			ProgressPanel.this.beginTask(name, totalWork);
		}

		@Override
		public void setTaskName(final String name) {
			ProgressPanel.this.subTask(name);
		}

		@Override
		public void subTask(final String name) {
			ProgressPanel.this.subTask(name);
		}

		@Override
		public void worked(final int work) {
			internalWorked(work);
		}

		@Override
		public void internalWorked(final double work) {
			ProgressPanel.this.worked(work);
		}

		@Override
		public void done() {
			ProgressPanel.this.done();
		}
	};

	/** @return the monitor that the job reports to; cancelling it asks the job to stop */
	public IProgressMonitor getMonitor() {
		return m_monitor;
	}

	protected void beginTask(final String name, final int totalWork) {
	}

	protected void subTask(final String name) {
	}

	protected void worked(final double work) {
	}

	protected void done() {
	}
}
