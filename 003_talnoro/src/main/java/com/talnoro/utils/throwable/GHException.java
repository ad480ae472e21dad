package com.talnoro.utils.throwable;

/**
 * The checked exception of the framework: a failure that the caller is expected to report,
 * carrying a message for the user and, where there is one, the exception that caused it.
 */
public class GHException extends Exception {

	private static final long serialVersionUID = 1L;

	public GHException() {
		super();
	}

	public GHException(final String message) {
		super(message);
	}

	public GHException(final String message, final Throwable cause) {
		super(message, cause);
	}

	/**
	 * The message is the cause's description (its class name and message).
	 */
	public GHException(final Throwable cause) {
		super(cause);
	}
}
