/*
 * Checked exception carrying only a message, thrown when a launch job cannot be created.
 */
package com.talnoro.ghTester.jobengine;

public class JobCreationException extends Exception {

	public JobCreationException(String message) {
		super(message);
	}
	
}
