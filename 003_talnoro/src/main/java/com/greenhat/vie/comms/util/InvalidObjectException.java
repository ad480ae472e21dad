package com.greenhat.vie.comms.util;

/** Thrown when bytes that were read do not make the object that was expected. */
public class InvalidObjectException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidObjectException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
