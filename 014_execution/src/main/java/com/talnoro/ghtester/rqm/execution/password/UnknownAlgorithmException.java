/*
 * Unchecked exception for a missing or unregistered algorithm id, so callers need not declare it.
 */
package com.talnoro.ghtester.rqm.execution.password;

public class UnknownAlgorithmException extends RuntimeException {
	private static final long serialVersionUID = 3679509150270217136L;

	public UnknownAlgorithmException(String message) {
		super(message);
	}
}
