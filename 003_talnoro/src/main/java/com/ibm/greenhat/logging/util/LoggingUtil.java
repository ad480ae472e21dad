package com.ibm.greenhat.logging.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Suppression of repeated log messages. A message kind (a key) is logged at most once in each
 * interval, until {@link #endSuppression(String...)} says the condition has cleared.
 */
public final class LoggingUtil {

	/** The time each key was last allowed to log. */
	private static final Map<String, Long> LAST_LOGGED = new ConcurrentHashMap<>();

	private LoggingUtil() {
	}

	/**
	 * @return true where a message of this kind may be logged now: the first time, or once the
	 *         interval since it was last allowed has passed. A true answer starts a new interval.
	 */
	public static boolean shouldLogSuppressableMessage(String key, long intervalMillis) {
		final long now = System.currentTimeMillis();
		final boolean[] allowed = new boolean[1];
		LAST_LOGGED.compute(key, (k, last) -> {
			if (last == null || now - last >= intervalMillis) {
				allowed[0] = true;
				return now;
			}
			return last;
		});
		return allowed[0];
	}

	/**
	 * Ends the suppression of these keys, so their next message is logged at once.
	 *
	 * @return true where any of the keys had been logged since its suppression last ended
	 */
	public static boolean endSuppression(String... keys) {
		boolean wasSuppressing = false;
		for (String key : keys) {
			wasSuppressing |= LAST_LOGGED.remove(key) != null;
		}
		return wasSuppressing;
	}
}
