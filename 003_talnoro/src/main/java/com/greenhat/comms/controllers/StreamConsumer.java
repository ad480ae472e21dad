package com.greenhat.comms.controllers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/** Reads the lines of a process's output stream on its own thread and hands them to a callback. */
public class StreamConsumer extends Thread {

	/** Told each line of the stream. */
	public interface Callback {
		void line(String line);
	}

	/** Writes the lines to this process's standard output. */
	public static class SysOutCallback implements Callback {
		@Override
		public void line(final String line) {
			System.out.println(line);
		}
	}

	/** Writes the lines to this process's standard error. */
	public static class SysErrCallback implements Callback {
		@Override
		public void line(final String line) {
			System.err.println(line);
		}
	}

	private final InputStream stream;
	private final Callback callback;

	public StreamConsumer(final InputStream stream, final Callback callback) {
		super("StreamConsumer");
		setDaemon(true);
		this.stream = stream;
		this.callback = callback;
	}

	@Override
	public void run() {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, Charset.defaultCharset()))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (callback != null) {
					callback.line(line);
				}
			}
		} catch (final IOException e) {
			// the process has ended
		}
	}
}
