package com.talnoro.ghTester.rtcplibrary;

/**
 * Raised when the server's library refuses an exported artifact; the message is the server's error
 * summary.
 */
public class ExportException extends Exception {

	private static final long serialVersionUID = 1L;

	public ExportException(String message) {
		super(message);
	}
}
