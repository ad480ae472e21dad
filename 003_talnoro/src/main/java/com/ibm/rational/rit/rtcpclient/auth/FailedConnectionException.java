/*
 * Carries the unreachable base address, both in the message and through getHostUrl, with the
 * underlying failure as the cause.
 */
package com.ibm.rational.rit.rtcpclient.auth;

/** The server could not be reached. */
public class FailedConnectionException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String hostUrl;

	public FailedConnectionException(String hostUrl, Throwable cause) {
		super("Unable to connect to " + hostUrl, cause);
		this.hostUrl = hostUrl;
	}

	public String getHostUrl() {
		return hostUrl;
	}
}
