package com.talnoro.a3.a3utils;

/**
 * A transport could not be found, created or changed.
 */
public class TransportManagerException extends Exception {

	private static final long serialVersionUID = 1L;

	public TransportManagerException(final String message) {
		super(message);
	}

	public TransportManagerException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
