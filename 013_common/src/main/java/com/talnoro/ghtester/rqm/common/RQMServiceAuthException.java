/*
 * Signals a rejected login; testConnection maps it to LOGIN_FAILED.
 */
package com.talnoro.ghtester.rqm.common;

public class RQMServiceAuthException extends RQMServiceException {

	private static final long serialVersionUID = 1L;

	public RQMServiceAuthException() {
		super("Login failed");
	}
}
