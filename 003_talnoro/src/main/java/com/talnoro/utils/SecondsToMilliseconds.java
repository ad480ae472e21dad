package com.talnoro.utils;

import java.math.BigDecimal;

/**
 * Converts a number of seconds, as typed ("2", "0.5"), to milliseconds.
 */
public final class SecondsToMilliseconds {

	private SecondsToMilliseconds() {
	}

	/**
	 * @throws NumberFormatException when the text is no number
	 */
	public static long convert(final String seconds) {
		if (seconds == null) {
			throw new NumberFormatException("null");
		}
		return new BigDecimal(seconds.trim()).multiply(BigDecimal.valueOf(1000)).longValue();
	}
}
