package com.talnoro.identity;

/**
 * A password does not open the key store or key it was given for.
 */
public class PasswordException extends Exception {

	private static final long serialVersionUID = 1L;

	public PasswordException(String message, Throwable cause) {
		super(message, cause);
	}
}
