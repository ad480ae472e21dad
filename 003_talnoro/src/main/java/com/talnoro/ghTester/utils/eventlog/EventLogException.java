/*
 * Checked exception that carries an integer error code with its message; getMessage puts the code
 * first in brackets, so code 5 with message "X" reads "[5] X".
 */
package com.talnoro.ghTester.utils.eventlog;

public class EventLogException extends Exception {
	private final int errorCode;

	@Override
	public String getMessage() {
		return String.format("[%d] %s", getErrorCode(), super.getMessage());
	}

	public EventLogException(String message, int errorCode) {
		super(message);
		
		this.errorCode = errorCode;
	}

	public EventLogException(String message, Throwable cause, int errorCode) {
		super(message, cause);
		
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
