/*
 * Prints task and subtask names, and the percentage done, to a Console. A percentage line is
 * printed each time the progress reaches a new multiple of ten.
 */
package com.talnoro.progressmonitor.console;

import com.talnoro.common.commandline.Console;

import org.eclipse.core.runtime.NullProgressMonitor;

/** Reports a job's tasks and its percentage, in steps of ten, on the command-line console. */
public class ConsoleProgressMonitor extends NullProgressMonitor {

	private final Console m_console;
	private int m_total;
	private double m_worked;
	/**
	 * Starts at -1 so that the first report, even 0%, is printed.
	 */
	private int m_reported = -1;

	public ConsoleProgressMonitor(final Console console) {
		m_console = console;
	}

	@Override
	public void beginTask(final String name, final int totalWork) {
		m_total = totalWork;
		m_worked = 0;
		m_reported = -1;
		if (name != null && !name.isEmpty()) {
			m_console.println(name);
		}
	}

	/** Reports how many records the job works through. */
	public void totalNumberOfRecords(final int total) {
		m_console.println(total + " records"); //$NON-NLS-1$
	}

	@Override
	public void subTask(final String name) {
		if (name != null && !name.isEmpty()) {
			m_console.println(name);
		}
	}

	@Override
	public void worked(final int work) {
		internalWorked(work);
	}

	@Override
	public void internalWorked(final double work) {
		m_worked += work;
		// A total of 0 or less means the amount of work is unknown, so no percentage is printed.
		if (m_total > 0) {
			// Rounds down to tens and caps at 100. With a total of 40 and 13 worked, 32.5 becomes
			// 32 and then 30. Work beyond the total still prints 100.
			final int percent = (int) Math.min(100, m_worked * 100 / m_total) / 10 * 10;
			if (percent > m_reported) {
				m_reported = percent;
				m_console.println(percent + "%"); //$NON-NLS-1$
			}
		}
	}
}
