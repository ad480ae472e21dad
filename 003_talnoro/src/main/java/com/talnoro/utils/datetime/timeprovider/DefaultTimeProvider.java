package com.talnoro.utils.datetime.timeprovider;

/**
 * The system's wall clock.
 */
public class DefaultTimeProvider implements TimeProvider {

	@Override
	public long getCurrentTime() {
		return System.currentTimeMillis();
	}
}
