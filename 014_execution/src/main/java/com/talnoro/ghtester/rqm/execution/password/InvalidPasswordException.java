/*
 * Checked exception for encrypted text that is null, too short or of odd length.
 */
package com.talnoro.ghtester.rqm.execution.password;

public class InvalidPasswordException extends Exception {
	private static final long serialVersionUID = 6948696858319358097L;

	public InvalidPasswordException(String message) {
		super(message);
	}
}
