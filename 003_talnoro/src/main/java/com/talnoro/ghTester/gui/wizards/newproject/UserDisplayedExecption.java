/*
 * Unchecked exception built from a message, a cause or both, each passed straight to
 * RuntimeException.
 */
package com.talnoro.ghTester.gui.wizards.newproject;

public class UserDisplayedExecption extends RuntimeException {

	public UserDisplayedExecption(String message) {
		super( message );
	}

	public UserDisplayedExecption(String message, Throwable cause) {
		super( message, cause );
	}

	public UserDisplayedExecption(Throwable cause) {
		super( cause );
	}
}
