package com.talnoro.appfactory;

/**
 * An application factory or application could not be reached, or refused a request.
 */
public class APIException extends Exception {

	private static final long serialVersionUID = 1L;

	public APIException(String message, Throwable cause) {
		super(message, cause);
	}
}
