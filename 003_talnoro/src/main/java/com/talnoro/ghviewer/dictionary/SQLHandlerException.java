/*
 * Checked exception that the SQL handler throws for failed reads, with a message and optionally
 * the underlying cause.
 */
package com.talnoro.ghviewer.dictionary;

public class SQLHandlerException extends Exception {

	private static final long serialVersionUID = 1L;

	public SQLHandlerException(String message) {
		super(message);
	}

	public SQLHandlerException(String message, Throwable cause) {
		super(message, cause);
	}
}
