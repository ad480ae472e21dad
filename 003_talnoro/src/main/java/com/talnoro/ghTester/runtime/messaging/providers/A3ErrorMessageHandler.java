package com.talnoro.ghTester.runtime.messaging.providers;

import com.talnoro.a3.a3utils.A3ErrorMessage;

/**
 * Allows the caller to specify how to handle
 * a A3Message that is actually an A3ErrorMessage.
 */
public interface A3ErrorMessageHandler {
	
	/**
	 * Throwing ends A3MessageProviderUtils.getNext and passes to its caller. Returning normally
	 * drops the error message, and the provider waits for the next one.
	 */
	void onErrorMessage(A3ErrorMessage message) throws A3ErrorMessageFailureException;

}
