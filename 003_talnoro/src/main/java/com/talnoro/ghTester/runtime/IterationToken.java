/*
 * Handle for an iteration: acquire yields a token, and close returns a boolean result.
 */
package com.talnoro.ghTester.runtime;

public interface IterationToken {

	boolean close();

	IterationToken acquire();

}
