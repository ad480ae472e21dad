package com.talnoro.ghTester.plotting.data;

import com.talnoro.utils.throwable.GHException;

/**
 * General exception to be thrown when an error occurs during query execution
 *
 */
public class QueryExecutionException extends GHException {

	/**
	 * Carries only a message; no cause is attached.
	 */
	public QueryExecutionException(String msg) {
		super(msg);
	}
}
