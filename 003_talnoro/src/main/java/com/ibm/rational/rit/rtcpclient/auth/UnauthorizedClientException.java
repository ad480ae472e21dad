package com.ibm.rational.rit.rtcpclient.auth;

/** The server refused the user's credentials or session token. */
public class UnauthorizedClientException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnauthorizedClientException(String message) {
		super(message);
	}
}
