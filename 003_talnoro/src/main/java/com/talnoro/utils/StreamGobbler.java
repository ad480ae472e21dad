package com.talnoro.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Drains a stream, such as a child process's output, on its own thread and hands it on a line
 * at a time, so that the process never blocks on a full pipe.
 */
public final class StreamGobbler {

	/** Receives the text. */
	public interface Callback {
		/**
		 * @param line a line without its end-of-line characters
		 * @param discardedEOL true when an end of line followed the text; false for the last text
		 *            of the stream, which ended without one
		 */
		void onLine(String line, boolean discardedEOL);
	}

	private StreamGobbler() {
	}

	/** Follows the stream in the platform's encoding. */
	public static Thread follow(final InputStream in, final Callback callback) {
		return follow(in, callback, Charset.defaultCharset().name());
	}

	/** Starts a daemon thread that reads the stream to its end, then closes it. */
	public static Thread follow(final InputStream in, final Callback callback, final String encoding) {
		final Charset charset = encoding == null ? Charset.defaultCharset() : Charset.forName(encoding);
		final Thread t = new Thread(() -> gobble(new InputStreamReader(in, charset), callback), "StreamGobbler");
		t.setDaemon(true);
		t.start();
		return t;
	}

	private static void gobble(final Reader reader, final Callback callback) {
		final StringBuilder line = new StringBuilder();
		try (Reader r = reader) {
			for (int c; (c = r.read()) >= 0;) {
				if (c == '\n') {
					int end = line.length();
					if (end > 0 && line.charAt(end - 1) == '\r') {
						end--;
					}
					callback.onLine(line.substring(0, end), true);
					line.setLength(0);
				} else {
					line.append((char) c);
				}
			}
			if (line.length() > 0) {
				callback.onLine(line.toString(), false);
			}
		} catch (final IOException e) {
			Logger.getLogger(StreamGobbler.class.getName()).log(Level.FINE, "stream closed", e);
		}
	}
}
