package com.talnoro.ghTester.recordingstudio.model;

import com.talnoro.preferences.WorkspacePreferences;
import com.google.common.base.Objects;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

public enum MessageSequencer {
	INSTANCE;

	private final ConcurrentMap<String, AtomicInteger> SEQUENCE_NUMBER = new ConcurrentHashMap<>();

	private static String getKey(final String monitor) {
		// With the "single" counter style, which is also the default when the preference is unset,
		// every monitor shares one counter. The preference is read on each call, so changing it
		// switches keys while running.
		if ("single".equals(WorkspacePreferences.getInstance().getPreference("Workspace.counterStyle", "single"))) {
			return "single";
		}
		if (monitor == null) {
			// A null monitor id maps to the empty-string key, because ConcurrentHashMap rejects
			// null keys.
			return "";
		}
		return monitor;
	}

	/**
	 * Clears all monitors of sequence numbers
	 */
	public void reset() {
		SEQUENCE_NUMBER.clear();
	}

	/**
	 * This method is to move the counter from one monitorId - a direct correlation between counter and monitorId is assumed
	 * @param source monitorId to move from
	 * @param target monitorId to move to
	 */
	public void move(final String source, final String target) {
		final String sequenceKey = getKey(source);
		final String newSequenceKey = getKey(target);
		// Nothing moves when both ids resolve to the same key, as always happens in "single"
		// style. Otherwise any counter already held by the target is replaced.
		if (!Objects.equal(sequenceKey, newSequenceKey)) {
			AtomicInteger number = SEQUENCE_NUMBER.remove(sequenceKey);
			if (number != null) {
				SEQUENCE_NUMBER.put(newSequenceKey, number);
			}
		}
	}

	/**
	 * @param monitor monitorId
	 * @return next number in the sequence, dependent upon the monitorId unless Workspace.counterStyle is "single"
	 */
	public int next(final String monitor) {
		final String sequenceKey = getKey(monitor);
		AtomicInteger existing = SEQUENCE_NUMBER.get(sequenceKey);
		if (existing == null) {
			final AtomicInteger create = new AtomicInteger();
			// If another thread created the counter first, putIfAbsent returns that one, so both
			// threads increment the same counter and no number is lost.
			existing = SEQUENCE_NUMBER.putIfAbsent(sequenceKey, create);
			if (existing == null) {
				existing = create;

			}
		}
		// The first call for a key returns 1.
		return existing.incrementAndGet();
	}

}
