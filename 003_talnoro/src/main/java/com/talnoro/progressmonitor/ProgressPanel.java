package com.talnoro.progressmonitor;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * The body of a progress dialog. The running job reports through {@link #getMonitor()}, whose
 * calls arrive here on the job's thread; a panel that updates its widgets moves onto the event
 * thread itself.
 */
public abstract class ProgressPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JProgressBar m_progressBar = new JProgressBar();
	private JButton m_cancelButton;
	private double m_worked;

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

	/**
	 * @return the bar that, unless a panel reports progress its own way, shows the work the job
	 *         reports; a panel that shows it places it itself
	 */
	protected JProgressBar getProgressBar() {
		return m_progressBar;
	}

	/** @return a button that cancels the job through the monitor; a panel that shows it places it itself */
	protected JButton getCancelButton() {
		if (m_cancelButton == null) {
			m_cancelButton = new JButton(UIManager.getString("OptionPane.cancelButtonText")); //$NON-NLS-1$
			m_cancelButton.addActionListener(e -> getMonitor().setCanceled(true));
		}
		return m_cancelButton;
	}

	/** Sets the progress bar to that amount of work. Call on the event thread. */
	protected void setValue(final int value) {
		m_progressBar.setValue(value);
	}

	protected void beginTask(final String name, final int totalWork) {
		SwingUtilities.invokeLater(() -> {
			m_worked = 0;
			m_progressBar.setIndeterminate(totalWork <= 0);
			m_progressBar.setMaximum(Math.max(totalWork, 1));
			setValue(0);
		});
	}

	protected void subTask(final String name) {
	}

	protected void worked(final double work) {
		SwingUtilities.invokeLater(() -> {
			m_worked += work;
			setValue((int) Math.min(m_progressBar.getMaximum(), m_worked));
		});
	}

	protected void done() {
	}
}
