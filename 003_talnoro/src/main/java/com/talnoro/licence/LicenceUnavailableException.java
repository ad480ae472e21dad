package com.talnoro.licence;

/**
 * Thrown when a licence that a job needs cannot be acquired.
 */
public class LicenceUnavailableException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public LicenceUnavailableException(String message) {
		super(message);
	}
}
