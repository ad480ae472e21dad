/*
 * Renders the running test tasks as an HTML table with type, display path, passed and failed
 * counts and a progress cell. Tasks that are not running are skipped, and the table is opened only
 * when the first running task appears, so with none running the page has a title and an empty
 * body. Pass and error colours come from workspace preferences when the reply is made.
 */
package com.talnoro.ghTester.httpserver;

import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.webserver.Reply;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;

public class TaskListReply extends Reply {
	private final Iterable<TestTask> m_taskIterator;

	/**
	 * These defaults are always replaced in the constructor by preference values or their red and
	 * green defaults.
	 */
	private String m_errorColour = "#f00000";
	private String m_passColour = "#00f000";

	public TaskListReply(final Iterable<TestTask> taskIterator) {
		addHeader("Content-Type", "text/html");
		m_taskIterator = taskIterator;

		final WorkspacePreferences prefs = WorkspacePreferences.getInstance();

		final Color error = prefs.getColourPreference("Workspace.consoleErrorColor", Color.red);
		m_errorColour = getColorSpec(error);

		final Color pass = prefs.getColourPreference("Workspace.consoleSuccessColor", Color.green);
		m_passColour = getColorSpec(pass);
	}

	@Override
	protected void sendBody(final OutputStream os) throws IOException {
		os.write("<html><head><p align='center'><font size='+4'>".getBytes());
		os.write("Current Tasks</font></p></head>".getBytes());
		os.write("<body>".getBytes());

		boolean doneTableHeader = false;

		// The iterable is walked once, when the body is sent, not when the reply is made.
		for (final TestTask task : m_taskIterator) {

			if (!task.isRunning()) {
				continue;
			}

			// Opening the table lazily means no empty table is written, and the closing tag below
			// is matched by the same flag.
			if (!doneTableHeader) {
				writeTableHeader(os);
				doneTableHeader = true;
			}

			writeTask(os, task);
		}

		if (doneTableHeader) {
			os.write("</table>".getBytes());
		}
		os.write("</body>".getBytes());
	}

	private void writeTableHeader(final OutputStream os) throws IOException {
		os.write("<table border='1' cellpadding='2' cellspacing='0'>".getBytes());
		os.write("<tr><th>Type</th>".getBytes());
		os.write("<th>Name</th>".getBytes());
		os.write("<th>Passed</th>".getBytes());
		os.write("<th>Failed</th>".getBytes());
		os.write("<th width='250'>Progress</th></tr>".getBytes());
	}

	private void writeTask(final OutputStream os, final TestTask task) throws IOException {
		final StringBuilder sb = new StringBuilder();

		final String type = task.getApplicationItem().getType();
		sb.append(new StringBuilder("<tr><td>").append(type).append("</td>").toString());
		sb.append(new StringBuilder("<td>").append(task.getApplicationItem().getDisplayPath()).append("</td>").toString());
		// Example: 10 iterations with 2 failed gives 10 - 2 - 1 = 7 passed.
		final long passedCount = task.getNumOfIterations() - task.getFailedIterationCount() - 1;
		sb.append(new StringBuilder("<td align='right'>").append(passedCount).append("</td>").toString());
		sb.append(new StringBuilder("<td align='right'>").append(task.getFailedIterationCount()).append("</td>").toString());

		String colour = m_passColour;
		// One failure is enough to draw the whole progress bar in the error colour.
		if (task.getFailedIterationCount() != 0) {
			colour = m_errorColour;
		}

		// A positive percentage draws a filled inner table of that width, e.g. 40 gives width
		// '40%'.
		if (task.getPercentageComplete() != null && task.getPercentageComplete().intValue() > 0) {
			sb.append(new StringBuilder("<td><table style='border:0px solid ").append(colour)
					.append("; background-color: ").append(colour)
					.append("' cellpadding='0' width='").append(task.getPercentageComplete())
					.append("%'>").toString());

			sb.append("<tr><td>&nbsp;</td></tr></table>");
		} else if (task.getPercentageComplete() == null) {
			// task that doesnt know progress
			sb.append(new StringBuilder("<td align='center'>").append(task.getNumOfIterations() - 1).append("</td>").toString());
		} else {
			// task that has not started iterating
			sb.append("<td>&nbsp;</td>");
		}

		os.write(sb.toString().getBytes());
		os.write("</tr>".getBytes());
	}

	private static String getColorSpec(final Color c) {
		final StringBuilder sb = new StringBuilder("#");
		// Drops alpha and formats six hex digits, e.g. Color.green (0xff00ff00) becomes "#00ff00".
		return sb.append(String.format("%06x", c.getRGB() & 0x00ffffff)).toString();
	}
}
