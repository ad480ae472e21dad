package com.talnoro.utils;

import com.talnoro.utils.throwable.GHException;

/**
 * The project's results database could not be reached.
 */
public class DatabaseConnectionException extends GHException {

	private static final long serialVersionUID = 1L;

	public DatabaseConnectionException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
