package com.talnoro.ghTester.runtime.messaging.providers;

/**
 * Indicates that an A3Message that is an error message
 * could not be handled successfully.
 */
public class A3ErrorMessageFailureException extends Exception {
	
	/**
	 * Carries only a message text and no cause, unlike InterruptedByPeerException.
	 */
	public A3ErrorMessageFailureException(String message) {
		super(message);
	}

}
