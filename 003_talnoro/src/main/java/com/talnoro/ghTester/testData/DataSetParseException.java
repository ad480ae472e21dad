/*
 * Checked exception for data set parsing failures, carrying a message, a cause or both.
 */
package com.talnoro.ghTester.testData;

public class DataSetParseException extends Exception {
	public DataSetParseException(String msg) {
		super(msg);
	}

	public DataSetParseException(Throwable t) {
		super(t);
	}

	public DataSetParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
