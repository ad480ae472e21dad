/*
 * Outcome of a connection test: OK is the only constant whose isOk is true, and each failure
 * constant carries a readable reason.
 */
package com.talnoro.ghtester.rqm.common;

public enum ConnectionStatus {
	OK(true),
	UNKNOWN_HOSTNAME("Unknown hostname"),
	TIMEOUT("Connection timed out"),
	LOGIN_FAILED("Login failed"),
	INVALID_URL("Invalid URL"),
	CONNECT_FAILED("Connection failed"),
	NOT_JAZZ("Not a jazz server"),
	RESOLVE_PROJECT_ALIAS_FAILED("Failed to resolve project alias"),
	SSL_NEGOTIATION_FAILED("Failed to negotiate SSL connection");

	private final boolean ok;

	private String reason;

	private ConnectionStatus(boolean ok) {
		this.ok = ok;
	}

	private ConnectionStatus(String reason) {
		this.ok = false;
		this.reason = reason;
	}

	public boolean isOk() {
		return ok;
	}

	/**
	 * Null for OK, because that constant is built with the boolean constructor, which sets no
	 * reason.
	 */
	public String getReason() {
		return reason;
	}
}
