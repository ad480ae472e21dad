/*
 * Names one of two pacing modes.
 */
package com.talnoro.ghTester.runtime.pacing;

public enum PacingType {
	MIN_DURATION, DELAY_BETWEEN_TESTS 
}
