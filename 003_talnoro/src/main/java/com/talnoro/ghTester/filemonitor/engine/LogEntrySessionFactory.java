/*
 * Turns raw byte chunks from a monitored log file into log-entry events, and keeps one shared
 * session for each file and environment pair. getFactory hands out a cached adapter. When that
 * adapter starts, it subscribes to the byte-array session for the same pair; when it stops, it
 * releases that subscription and removes itself from the cache. Each byte chunk is decoded, split
 * into entries by the file's entry pattern, and tagged with a correlation id and timestamp. Events
 * are sent one step late, so text found between two matches can still be added to the entry before
 * it.
 */
package com.talnoro.ghTester.filemonitor.engine;

import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.filemonitor.config.LogFileBean;
import com.talnoro.ghTester.filemonitor.engine.event.Event;
import com.talnoro.ghTester.filemonitor.engine.event.MessageListener;
import com.talnoro.ghTester.filemonitor.engine.event.RefCounted;
import com.talnoro.ghTester.filemonitor.engine.event.SessionManager;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

import jregex.Matcher;
import jregex.Pattern;
import jregex.REFlags;

public class LogEntrySessionFactory {

	/**
	 * Cache of live sessions. getFactory adds entries, and only a session's own stop removes them;
	 * both do so while holding this map's lock.
	 */
	private static final Map<RefCountKey, SessionManager<Event<LogEntry>>> ACTIVE_SESSIONS = new HashMap<RefCountKey, SessionManager<Event<LogEntry>>>();

	public static synchronized SessionManager<Event<LogEntry>> getFactory(final LogFileBean file, final Environment env) {
		synchronized (ACTIVE_SESSIONS) {
			final RefCountKey key = RefCountKey.of(file, env);
			SessionManager<Event<LogEntry>> session = ACTIVE_SESSIONS.get(key);
			if (session == null) {
				session = new ByteArrayToLogEntryAdapter(file) {

					RefCounted refCounted = null;

					@Override
					protected void start() {
						super.start();
						// The adapter registers itself as the listener, so byte chunks reach
						// onMessage; the returned handle is released in stop.
						refCounted = ByteArraySessionFactory.getFactory(file, env).acquire(this);
					}

					@Override
					protected void stop() {
						super.stop();
						refCounted.release();
						synchronized (ACTIVE_SESSIONS) {
							ACTIVE_SESSIONS.remove(key);
						}
					}
				};
				ACTIVE_SESSIONS.put(key, session);
			}
			return session;
		}
	}

	static class ByteArrayToLogEntryAdapter extends SessionManager<Event<LogEntry>> implements Polling, MessageListener<Event<byte[]>> {
		Pattern token;
		Pattern ts;
		long tsOffset = 0L;
		Pattern correlation;
		final LogFileBean file;

		ByteArrayToLogEntryAdapter(LogFileBean file) {
			this.file = file;
			String regex = file.getEntry();
			if (regex != null) {
				// Both line-break escapes in the entry regex become \r?\n, so entries match files
				// with either line ending; for example a\r\nb becomes a\nb and then a\r?\nb.
				regex = regex.replace("\\r\\n", "\\n");
				regex = regex.replace("\\n", "\\r?\\n");
			}

			// multiline
			token = regex != null && regex.length() > 0 ? new Pattern(regex, REFlags.MULTILINE) : null;

			regex = file.getTimestampRegex();

			ts = regex != null && regex.length() > 0 ? new Pattern(regex) : null;

			regex = file.getCorrelationRegex();

			correlation = regex != null && regex.length() > 0 ? new Pattern(regex) : null;
		};

		@Override
		public long getPollingInterval() {
			return 500;
		}

		String text = "";
		Event<LogEntry> queued = null;

		@Override
		public void onMessage(Event<byte[]> t) {
			try {
				// New bytes are added to the text left over from the previous chunk, so an entry
				// split across two chunks is matched once it is complete.
				String text = this.text + new String(t.get(), file.getEncoding());
				// With no entry pattern nothing is kept, and the whole decoded chunk becomes a
				// single entry.
				this.text = token == null ? "" : text;

				// One-element holder for the builder of the most recent entry, so that gap can add
				// text found before the next match to it.
				final StringBuilder[] previousEntry = new StringBuilder[1];
				for (String message : token == null ? Collections.singletonList(text) : tokenized(token, previousEntry)) {
					final String correlationId = getCorrelationId(file, message, null);
					final StringBuilder _message = previousEntry[0] = new StringBuilder(message);
					// Falls back to the byte event's timestamp when no timestamp is found in the
					// entry or it fails to parse.
					final long timestamp = getTimestamp(t, getLogFileTimestamp(file, message));
					sendLater(new Event<LogEntry>() {

						@Override
						public long getTimestamp() {
							return timestamp;
						}

						@Override
						public LogEntry get() {
							LogEntry logEntry = new LogEntry();
							logEntry.setCorrelationId(correlationId);
							logEntry.setText(_message.toString());
							return logEntry;
						}
					});
				}
			} catch (IOException e) {
				// A decoding failure becomes an entry with correlation id NULL that carries the
				// exception message.
				sendLater(new Event<LogEntry>() {

					@Override
					public LogEntry get() {
						LogEntry entry = new LogEntry();
						entry.setCorrelationId("NULL");
						entry.setText(e.getMessage());
						return entry;
					}

					@Override
					public long getTimestamp() {
						return t.getTimestamp();
					}
				});
			} finally {
				// Sends the last queued event and empties the queue, so every entry of this chunk
				// goes out before the call returns.
				sendLater(null);
			}
		}

		private long getTimestamp(Event<byte[]> t, final Long time) {
			return time == null ? t.getTimestamp() : time;
		}

		private Iterable<String> tokenized(final Pattern pattern, final StringBuilder[] previousEntry) {
			return new Iterable<String>() {
				Matcher matcher = pattern.matcher(text);

				@Override
				public Iterator<String> iterator() {
					return new Iterator<String>() {

						@Override
						public boolean hasNext() {
							return matcher.find();
						}

						@Override
						public String next() {
							String prefix = matcher.prefix();
							if (StringUtils.isNotEmpty(prefix)) {
								gap(previousEntry, prefix);
							}
							String match = matcher.group(0);
							// Only the text after the match stays in the buffer, so unmatched
							// trailing text waits for the next chunk.
							matcher.setTarget(text = matcher.suffix());
							return match;
						}

						@Override
						public void remove() {
							throw new UnsupportedOperationException();
						}
					};
				}
			};
		}

		private void sendLater(Event<LogEntry> message) {
			synchronized (this) {
				if (queued != null) {
					// Holds one event back: a queued event is sent only when the next one arrives,
					// which gives gap a chance to extend it first.
					send(queued);
				}
				queued = message;
			}
		}

		private Long getLogFileTimestamp(LogFileBean file, String message) {
			if (ts != null) {
				Matcher m = ts.matcher(message);
				if (m.find()) {
					try {
						// Parses the group at index groupCount() - 1 with the file's parse format,
						// then adds tsOffset.
						return new SimpleDateFormat(file.getTimestampParseFormat()).parse(m.group(m.groupCount() - 1)).getTime() + this.tsOffset;
					} catch (ParseException e) {
						Logger.getLogger(LogEntrySessionFactory.class.getName()).log(Level.WARNING, null, e);
					}
				}
			}
			return null;
		}

		private String getCorrelationId(LogFileBean file, String message, String rval) {
			if (correlation != null) {
				Matcher m = correlation.matcher(message);
				if (m.find()) {
					rval = m.group(m.groupCount() - 1);
				}
			}
			return rval;
		}

		final void gap(StringBuilder[] previousEntry, String text) {
			if (previousEntry[0] == null) {
				// At the start of a chunk no entry exists yet, so unmatched leading text is
				// printed instead of being attached to an entry.
				System.out.println("Gap in log entries:" + text);
			} else {
				previousEntry[0].append(text);
			}
		}
	}
}
