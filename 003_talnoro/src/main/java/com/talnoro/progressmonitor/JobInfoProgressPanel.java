/*
 * Shows a job's title with its icon, an optional description, a progress bar and the current task
 * name. Each progress report is moved from the job's thread onto the event thread before any
 * widget is touched. The bar stays indeterminate until beginTask gives a positive total.
 */
package com.talnoro.progressmonitor;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.eclipse.core.runtime.IProgressMonitor;

/** The standard body of a progress dialog: the job's icon, title and description, a bar and the task. */
class JobInfoProgressPanel extends ProgressPanel {

	private static final long serialVersionUID = 1L;

	private final JProgressBar m_bar = new JProgressBar();
	/**
	 * Starts as a single space so the label keeps its line height before any task name arrives.
	 */
	private final JLabel m_task = new JLabel(" "); //$NON-NLS-1$
	private int m_total = IProgressMonitor.UNKNOWN;
	private double m_worked;

	JobInfoProgressPanel(final JobInfo info) {
		super.setLayout(new BorderLayout(8, 8));
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		final JLabel title = new JLabel(info.getTitle(), info.getIcon(), JLabel.LEADING);
		title.setFont(title.getFont().deriveFont(java.awt.Font.BOLD));
		add(title, BorderLayout.NORTH);
		final JPanel centre = new JPanel(new BorderLayout(4, 4));
		if (info.getDescription() != null) {
			centre.add(new JLabel(info.getDescription()), BorderLayout.NORTH);
		}
		m_bar.setIndeterminate(true);
		centre.add(m_bar, BorderLayout.CENTER);
		centre.add(m_task, BorderLayout.SOUTH);
		add(centre, BorderLayout.CENTER);
	}

	@Override
	protected void beginTask(final String name, final int totalWork) {
		SwingUtilities.invokeLater(() -> {
			m_total = totalWork;
			m_worked = 0;
			// A total of 0 or less, such as IProgressMonitor.UNKNOWN, keeps the bar indeterminate,
			// and the maximum is held at 1 or more.
			m_bar.setIndeterminate(totalWork <= 0);
			m_bar.setMaximum(Math.max(totalWork, 1));
			m_bar.setValue(0);
			// A null or empty name keeps the previous task text.
			if (name != null && !name.isEmpty()) {
				m_task.setText(name);
			}
		});
	}

	@Override
	protected void subTask(final String name) {
		SwingUtilities.invokeLater(() -> m_task.setText(name == null || name.isEmpty() ? " " : name)); //$NON-NLS-1$
	}

	@Override
	protected void worked(final double work) {
		SwingUtilities.invokeLater(() -> {
			m_worked += work;
			if (m_total > 0) {
				// Work is capped at the total: with a total of 100 and 130 reported, the bar shows
				// 100. With an unknown total, work is still summed but not shown.
				m_bar.setValue((int) Math.min(m_total, m_worked));
			}
		});
	}
}
