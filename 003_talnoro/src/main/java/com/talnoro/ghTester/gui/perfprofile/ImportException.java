package com.talnoro.ghTester.gui.perfprofile;

/**
 * Raised when a spreadsheet can not be imported as a performance profile; the message is for the
 * user.
 */
public class ImportException extends Exception {

	private static final long serialVersionUID = 1L;

	public ImportException(String message) {
		super(message);
	}
}
