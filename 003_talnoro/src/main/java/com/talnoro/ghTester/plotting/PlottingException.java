/*
 * Checked exception carrying a message together with the exception that caused it.
 */
package com.talnoro.ghTester.plotting;

import com.talnoro.utils.throwable.GHException;

public class PlottingException extends GHException {

	public PlottingException(String message, Exception wrappedException) {
		super(message, wrappedException);
	}

}
