package com.talnoro.utils.throwable;

/**
 * A subscription to a transport could not be set up.
 */
public class SubscriberException extends GHException {

	private static final long serialVersionUID = 1L;

	public SubscriberException(final String message) {
		super(message);
	}

	public SubscriberException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
