package com.talnoro.utils;

/**
 * A high-resolution monotonic clock for timing points, in milliseconds with a fraction.
 */
public final class HRTimer {

	private static final long ORIGIN = System.nanoTime();

	private HRTimer() {
	}

	/** Milliseconds since this class was loaded; only differences between readings mean anything. */
	public static double getMillis() {
		return (System.nanoTime() - ORIGIN) / 1e6;
	}
}
