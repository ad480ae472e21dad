package com.talnoro.progressmonitor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.core.runtime.jobs.Job;

/**
 * A modal dialog over an Eclipse Job. invokeAndWait schedules the job, reporting to the dialog's
 * panel, and returns once the job is done; the dialog appears only when the job runs longer than
 * the show delay, and then stays for at least the minimum time, so that short jobs do not flash.
 * Cancel cancels the job. A job that ends in error is shown to the user unless told otherwise.
 */
public class ProgressDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private static final long DEFAULT_SHOW_DELAY = 500;

	private final ProgressPanel m_panel;
	private final JButton m_cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText")); //$NON-NLS-1$
	private long m_showDelay = DEFAULT_SHOW_DELAY;
	private long m_minimumShowTime;
	private boolean m_closeOnJobDone = true;
	private boolean m_showExceptions = true;
	private volatile Job m_job;
	private volatile IStatus m_closeStatus;
	private volatile long m_shownAt;

	public ProgressDialog(final Component parent, final JobInfo info) {
		this(parent, new JobInfoProgressPanel(info), info.getTitle());
	}

	ProgressDialog(final Component parent, final ProgressPanel panel, final String title) {
		super(parent instanceof Window ? (Window) parent : parent == null ? null : SwingUtilities.getWindowAncestor(parent), title, ModalityType.APPLICATION_MODAL);
		m_panel = panel;
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(m_cancel);
		m_cancel.addActionListener(e -> cancelJobAndClose());
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(final WindowEvent e) {
				if (m_cancel.isEnabled()) {
					cancelJobAndClose();
				}
			}
		});
		pack();
		setLocationRelativeTo(getOwner());
	}

	/**
	 * @param showDelay the milliseconds the job runs before the dialog appears
	 * @param minimumShowTime the milliseconds the dialog stays once it has appeared
	 */
	public void setDelay(final long showDelay, final long minimumShowTime) {
		m_showDelay = Math.max(0, showDelay);
		m_minimumShowTime = Math.max(0, minimumShowTime);
	}

	/** The job cannot be cancelled from the dialog. */
	public void disableCancel() {
		m_cancel.setEnabled(false);
		m_cancel.setVisible(false);
	}

	void setButtonText(final String text) {
		m_cancel.setText(text);
	}

	void setCloseOnJobDone(final boolean close) {
		m_closeOnJobDone = close;
	}

	public void setShowExceptions(final boolean show) {
		m_showExceptions = show;
	}

	/** Cancels the job and closes the dialog. */
	public void cancelJobAndClose() {
		m_panel.getMonitor().setCanceled(true);
		final Job job = m_job;
		if (job != null) {
			job.cancel();
		}
		close(org.eclipse.core.runtime.Status.CANCEL_STATUS);
	}

	/** Closes the dialog with the status; invokeAndWait returns once the job is done too. */
	public void close(final IStatus status) {
		m_closeStatus = status;
		SwingUtilities.invokeLater(this::dispose);
	}

	/** Runs the job and waits for it to be done (and for the dialog to close). */
	public void invokeAndWait(final Job job) {
		final ProgressMonitorProvider provider = ProgressMonitorProvider.getInstance();
		if (!provider.isInstalled()) {
			provider.install(Job.getJobManager());
		}
		m_job = job;
		m_closeStatus = null;
		final CountDownLatch done = new CountDownLatch(1);
		final CountDownLatch closed = new CountDownLatch(1);
		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(final IJobChangeEvent event) {
				job.removeJobChangeListener(this);
				provider.unregister(job);
				done.countDown();
				if (m_closeOnJobDone) {
					final long wait = m_shownAt == 0 ? 0 : m_minimumShowTime - (System.currentTimeMillis() - m_shownAt);
					if (wait > 0) {
						sleep(wait);
					}
					close(event.getResult());
				}
			}
		});
		provider.register(job, m_panel.getMonitor());
		job.schedule();

		if (SwingUtilities.isEventDispatchThread()) {
			if (m_showDelay > 0) {
				dispatchEventsUntil(done, m_showDelay);
			}
			if (done.getCount() > 0 || !m_closeOnJobDone) {
				if (m_closeStatus == null) {
					m_shownAt = System.currentTimeMillis();
					setVisible(true);
				}
			}
			if (done.getCount() > 0) {
				dispatchEventsUntil(done, 0);
			}
		} else {
			if (m_showDelay > 0) {
				await(done, m_showDelay);
			}
			if (done.getCount() > 0 || !m_closeOnJobDone) {
				m_shownAt = System.currentTimeMillis();
				SwingUtilities.invokeLater(() -> {
					if (m_closeStatus == null) {
						setVisible(true);
					}
					// shown (modal) until closed, or closed before it was shown
					closed.countDown();
				});
				await(closed, 0);
			}
		}
		await(done, 0);
		// on the event thread: Window.dispose from another thread waits there for an event of the window, which the
		// dispose that close() queued drops
		SwingUtilities.invokeLater(this::dispose);
		reportError(job.getResult());
	}

	private void reportError(final IStatus result) {
		if (m_showExceptions && result != null && result.getSeverity() == IStatus.ERROR) {
			final Runnable show = () -> JOptionPane.showMessageDialog(getOwner(), result.getException() == null ? result.getMessage() : result.getMessage() + "\n" + result.getException(), //$NON-NLS-1$
					getTitle(), JOptionPane.ERROR_MESSAGE);
			if (SwingUtilities.isEventDispatchThread()) {
				show.run();
			} else {
				SwingUtilities.invokeLater(show);
			}
		}
	}

	/** Keeps the event thread dispatching until the latch opens, or for at most millis (0: no limit). */
	private static void dispatchEventsUntil(final CountDownLatch latch, final long millis) {
		final SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
		final Thread waiter = new Thread(() -> {
			await(latch, millis);
			loop.exit();
		}, "ProgressDialog"); //$NON-NLS-1$
		waiter.setDaemon(true);
		waiter.start();
		loop.enter();
	}

	private static void await(final CountDownLatch latch, final long millis) {
		try {
			if (millis > 0) {
				latch.await(millis, TimeUnit.MILLISECONDS);
			} else {
				latch.await();
			}
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void sleep(final long millis) {
		try {
			Thread.sleep(millis);
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
