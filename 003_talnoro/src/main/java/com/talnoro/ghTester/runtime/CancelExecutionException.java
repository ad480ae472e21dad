package com.talnoro.ghTester.runtime;

/**
 * Exception that we can throw in order to shutdown test tasks/messaging quickly
 * and cheaply
 */
public class CancelExecutionException extends RuntimeException {

	/**
	 * One shared instance is thrown every time, so cancelling allocates nothing.
	 */
	private static final RuntimeException INSTANCE = new CancelExecutionException();

	/**
	 * Private constructor.
	 */
	private CancelExecutionException() {
	}

	public static void cancel() {
		throw INSTANCE;
	}
}
