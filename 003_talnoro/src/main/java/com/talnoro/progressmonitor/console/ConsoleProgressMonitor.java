package com.talnoro.progressmonitor.console;

import com.talnoro.common.commandline.Console;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Reports the progress of a command-line job on the console: the task, each step, and the number of
 * records a delete job has to work through.
 */
public class ConsoleProgressMonitor extends NullProgressMonitor {

	private final Console m_console;

	public ConsoleProgressMonitor(Console console) {
		m_console = console;
	}

	@Override
	public void beginTask(String name, int totalWork) {
		if (name != null && !name.isEmpty()) {
			m_console.println(name);
		}
	}

	@Override
	public void subTask(String name) {
		if (name != null && !name.isEmpty()) {
			m_console.println("  " + name); //$NON-NLS-1$
		}
	}

	/**
	 * Told by a delete job how many records it is about to delete.
	 */
	public void totalNumberOfRecords(int total) {
		m_console.println("  " + total + " records to delete"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void done() {
		m_console.println(isCanceled() ? "Cancelled" : "Done"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
