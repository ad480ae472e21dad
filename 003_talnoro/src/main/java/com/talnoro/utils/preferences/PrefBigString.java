package com.talnoro.utils.preferences;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Stores strings longer than a preference value may be, split over numbered keys: "key.count"
 * holds the number of parts and "key.0", "key.1"... the parts.
 */
public final class PrefBigString {

	private static final int PART = Preferences.MAX_VALUE_LENGTH;

	private PrefBigString() {
	}

	public static void putBigString(final Preferences node, final String key, final String value) throws BackingStoreException {
		final int oldCount = node.getInt(key + ".count", 0);
		final int count = (value.length() + PART - 1) / PART;
		for (int i = 0; i < count; i++) {
			node.put(key + "." + i, value.substring(i * PART, Math.min(value.length(), (i + 1) * PART)));
		}
		for (int i = count; i < oldCount; i++) {
			node.remove(key + "." + i);
		}
		node.putInt(key + ".count", count);
		node.flush();
	}

	/** The stored string, or null when none is stored. */
	public static String getBigString(final Preferences node, final String key) throws BackingStoreException {
		node.sync();
		final int count = node.getInt(key + ".count", -1);
		if (count < 0) {
			return null;
		}
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			final String part = node.get(key + "." + i, null);
			if (part == null) {
				return null;
			}
			sb.append(part);
		}
		return sb.toString();
	}
}
