/*
 * Records JVM console messages in a shared 500-entry ring buffer and renders them as an HTML
 * table. The static initialise registers a console listener that fills the buffer, and dispose
 * removes it; each reply then reads whatever the buffer holds when its body is sent. Standard
 * output is wrapped in a marker type so rendering can pick the info colour, and other messages get
 * the error colour.
 */
package com.talnoro.ghTester.httpserver;

import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.utils.SystemConsole;
import com.talnoro.utils.SystemConsoleEvent;
import com.talnoro.utils.SystemConsoleListener;
import com.talnoro.webserver.Reply;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;

public class ConsoleOutputReply extends Reply {
	private static final int MAX_BUFFER_SIZE = 500;
	/**
	 * Shared by every reply and by the listener; it is null before initialise and after dispose.
	 */
	private static CircularBuffer s_consoleOutput;
	private final String m_stdoutColour;
	private final String m_stderrColour;
	private static SystemConsoleListener s_outputListener;

	private static class StdOutString {
		private final String m_string;

		StdOutString(final String msg) {
			m_string = msg;
		}

		public String getString() {
			return m_string;
		}
	}

	public static void initialise() {
		s_consoleOutput = new CircularBuffer(MAX_BUFFER_SIZE);
		s_outputListener = new SystemConsoleListener() {

			@Override
			public void onMessage(final SystemConsoleEvent evt) {
				// Null or whitespace-only messages are dropped so they take no place in the
				// limited buffer.
				if (evt.getMessage() == null || evt.getMessage().trim().equals("")) {
					return;
				}

				// STDOUT is standard output; anything else is shown as error output
				if (evt.getType() == SystemConsoleEvent.STDOUT) {
					s_consoleOutput.write(new StdOutString(evt.getMessage()));
				} else {
					// Stored as a bare String; sendBody relies on every unwrapped element being a
					// String.
					s_consoleOutput.write(evt.getMessage());
				}
			}

			@Override
			public void clearConsole(final SystemConsoleEvent event) {
			}
		};
		SystemConsole.getInstance().addSystemConsoleListener(s_outputListener);
	}

	public static void clear() {
		s_consoleOutput.clear();
	}

	public static void dispose() {
		if (s_outputListener != null) {
			SystemConsole.getInstance().removeSystemConsoleListener(s_outputListener);
			s_outputListener = null;
		}
		// Later replies see null and render an empty body rather than stale output.
		s_consoleOutput = null;
	}

	public ConsoleOutputReply() {
		addHeader("Content-Type", "text/html");
		final WorkspacePreferences prefs = WorkspacePreferences.getInstance();

		// Both colours are read from preferences per reply, so preference changes take effect on
		// the next request.
		final Color error = prefs.getColourPreference("Workspace.consoleErrorColor", Color.red);
		m_stderrColour = getColorSpec(error);

		final Color info = prefs.getColourPreference("Workspace.consoleInfoColor", Color.blue);
		m_stdoutColour = getColorSpec(info);
	}

	@Override
	protected void sendBody(final OutputStream os) throws IOException {
		os.write("<html><head><p align='center'><font size='+4'>".getBytes());
		os.write("JVM Console Output</font></p></head>".getBytes());
		os.write("<body>".getBytes());

		// Skips the table when the buffer is null, i.e. before initialise or after dispose.
		if (s_consoleOutput != null) {
			os.write("<table>".getBytes());
			s_consoleOutput.iterate(new CircularBuffer.Callback() {
				@Override
				public void element(Object msg) throws IOException {
					os.write("<tr><td>".getBytes());
					if (msg instanceof StdOutString) {
						final StringBuilder str = new StringBuilder("<font color='");
						str.append(m_stdoutColour).append("'>");
						os.write(str.toString().getBytes());
						msg = ((StdOutString) msg).getString();
					} else {
						final StringBuilder str = new StringBuilder("<font color='");
						str.append(m_stderrColour).append("'>");
						os.write(str.toString().getBytes());

					}
					// Ampersands are escaped first so the &lt; and &gt; entities added after are
					// not escaped twice.
					String strMsg = ((String) msg).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
					strMsg = strMsg.replaceAll(" ", "&nbsp;");
					// Spaces and tabs become non-breaking spaces so console indentation survives
					// HTML whitespace folding.
					strMsg = strMsg.replaceAll("\t", "&nbsp;&nbsp;&nbsp;&nbsp;");
					os.write(strMsg.getBytes());
					os.write("</font>".getBytes());
					os.write("</td></tr>".getBytes());
				}
			});
			os.write("</table>".getBytes());
		}
		os.write("</body>".getBytes());
	}

	public void element(final Object o) {

	}

	private static String getColorSpec(final Color c) {
		final StringBuilder sb = new StringBuilder("#");

		// Masks off the alpha byte and pads to six hex digits, e.g. Color.blue gives getRGB
		// 0xff0000ff and so "#0000ff".
		return sb.append(String.format("%06x", c.getRGB() & 0x00ffffff)).toString();
	}
}
