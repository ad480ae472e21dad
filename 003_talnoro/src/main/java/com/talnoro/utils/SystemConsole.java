package com.talnoro.utils;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Captures the process's standard output and standard error: from the first call of
 * {@link #getInstance()}, everything written still reaches the original streams and each line
 * is also passed to the listeners.
 */
public final class SystemConsole {

	private static SystemConsole s_instance;

	private final CopyOnWriteArrayList<SystemConsoleListener> m_listeners = new CopyOnWriteArrayList<SystemConsoleListener>();

	private SystemConsole() {
		System.setOut(new PrintStream(new Tee(System.out, SystemConsoleEvent.STDOUT), true));
		System.setErr(new PrintStream(new Tee(System.err, SystemConsoleEvent.STDERR), true));
	}

	public static synchronized SystemConsole getInstance() {
		if (s_instance == null) {
			s_instance = new SystemConsole();
		}
		return s_instance;
	}

	public void addSystemConsoleListener(final SystemConsoleListener listener) {
		m_listeners.addIfAbsent(listener);
	}

	public void removeSystemConsoleListener(final SystemConsoleListener listener) {
		m_listeners.remove(listener);
	}

	private void fire(final int type, final String line) {
		final SystemConsoleEvent event = new SystemConsoleEvent(type, line);
		for (final SystemConsoleListener l : m_listeners) {
			l.onMessage(event);
		}
	}

	/** Writes through to the original stream and hands each complete line to the listeners. */
	private final class Tee extends OutputStream {
		private final OutputStream m_original;
		private final int m_type;
		private final ByteArrayOutputStream m_line = new ByteArrayOutputStream();

		Tee(final OutputStream original, final int type) {
			m_original = original;
			m_type = type;
		}

		@Override
		public synchronized void write(final int b) {
			try {
				m_original.write(b);
			} catch (final java.io.IOException e) {
				// the original stream is gone; the listeners still get the text
			}
			if (b == '\n') {
				flushLine();
			} else {
				m_line.write(b);
			}
		}

		@Override
		public synchronized void flush() throws java.io.IOException {
			m_original.flush();
		}

		private void flushLine() {
			String line = new String(m_line.toByteArray(), Charset.defaultCharset());
			m_line.reset();
			if (line.endsWith("\r")) {
				line = line.substring(0, line.length() - 1);
			}
			fire(m_type, line);
		}
	}
}
