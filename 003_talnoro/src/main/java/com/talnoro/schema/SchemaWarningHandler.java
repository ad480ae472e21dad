/*
 * Collects INFO, WARNING and ERROR entries in call order while a schema is built, and passes
 * progress and cancellation to an optional monitor. The list is synchronized so that several
 * threads may add at once. getEntries, hasErrors and toString read under the list's own lock, and
 * the first and last of these work on a copy. With no monitor, isCanceled reads false and sub-task
 * names are dropped.
 */
package com.talnoro.schema;

import org.eclipse.core.runtime.IProgressMonitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects what goes wrong, without failing, while a schema source builds its schema, and passes
 * progress to a monitor (which may be null).
 */
public class SchemaWarningHandler {

	/** One collected message, with the ID of the source it concerns. */
	public static final class Entry {
		public enum Severity {
			INFO, WARNING, ERROR
		}

		private final Severity m_severity;
		private final String m_sourceID;
		private final String m_message;
		private final Throwable m_cause;

		Entry(final Severity severity, final String sourceID, final String message, final Throwable cause) {
			m_severity = severity;
			m_sourceID = sourceID;
			m_message = message;
			m_cause = cause;
		}

		public Severity getSeverity() {
			return m_severity;
		}

		public String getSourceID() {
			return m_sourceID;
		}

		public String getMessage() {
			return m_message;
		}

		public Throwable getCause() {
			return m_cause;
		}

		@Override
		public String toString() {
			// For example "WARNING src1: Unknown type".
			return m_severity + " " + m_sourceID + ": " + m_message;
		}
	}

	private final IProgressMonitor m_monitor;
	/**
	 * Single adds are atomic through synchronizedList, but any iteration, such as a stream or a
	 * copy, must hold this list's monitor.
	 */
	private final List<Entry> m_entries = Collections.synchronizedList(new ArrayList<Entry>());

	public SchemaWarningHandler(final IProgressMonitor monitor) {
		m_monitor = monitor;
	}

	public void addInfo(final String sourceID, final String message) {
		m_entries.add(new Entry(Entry.Severity.INFO, sourceID, message, null));
	}

	public void addWarning(final String sourceID, final String message) {
		m_entries.add(new Entry(Entry.Severity.WARNING, sourceID, message, null));
	}

	/**
	 * Each string becomes one WARNING entry under the source's ID, in list order. The source is
	 * read only inside the loop, so a null or empty list adds nothing and never touches it.
	 */
	public void addWarnings(final SchemaSource source, final List<String> warnings) {
		if (warnings != null) {
			for (final String warning : warnings) {
				addWarning(source.getID(), warning);
			}
		}
	}

	public void addError(final String sourceID, final String message, final Throwable cause) {
		m_entries.add(new Entry(Entry.Severity.ERROR, sourceID, message, cause));
	}

	public List<Entry> getEntries() {
		synchronized (m_entries) {
			// Copying under the lock lets callers iterate without it, and entries added later do
			// not show in the copy.
			return new ArrayList<Entry>(m_entries);
		}
	}

	public boolean hasErrors() {
		synchronized (m_entries) {
			// Streaming iterates the list, so it needs the same lock as copying.
			return m_entries.stream().anyMatch(e -> e.getSeverity() == Entry.Severity.ERROR);
		}
	}

	public boolean isCanceled() {
		// Without a monitor, nothing can cancel the build.
		return m_monitor != null && m_monitor.isCanceled();
	}

	public void subTask(final String name) {
		if (m_monitor != null) {
			m_monitor.subTask(name);
		}
	}

	/** @return the collected messages, one a line; "" when there are none */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		// Only messages are joined, not severity or source ID; entries "a" and "b" give "a\nb".
		for (final Entry entry : getEntries()) {
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(entry.getMessage());
		}
		return sb.toString();
	}
}
