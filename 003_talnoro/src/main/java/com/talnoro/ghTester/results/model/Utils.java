/*
 * Checks a failed-iterations string against a 500-character database limit.
 */
package com.talnoro.ghTester.results.model;

public class Utils {

	private static final int FAILED_ITERATIONS_CHAR_LIMIT = 500;
	static boolean isFailedIterationsStringValidForDbConstraint(String failedIterations) {
		// Null passes, exactly 500 passes, and 501 fails.
		if (failedIterations != null && failedIterations.length() > FAILED_ITERATIONS_CHAR_LIMIT){
			return false;
		}
		return true;
	}
}
