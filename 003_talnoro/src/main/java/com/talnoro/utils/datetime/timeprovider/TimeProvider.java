package com.talnoro.utils.datetime.timeprovider;

/**
 * The source of the current time, so that time-stamping code can be given another clock.
 */
public interface TimeProvider {

	/** Milliseconds since the epoch. */
	long getCurrentTime();
}
