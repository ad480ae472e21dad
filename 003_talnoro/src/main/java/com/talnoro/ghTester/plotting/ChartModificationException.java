package com.talnoro.ghTester.plotting;

import com.talnoro.utils.throwable.GHException;

/**
 * Checked Exception encapsulating general problems thrown whilst performing modifications to the plotting data or representation 
 * 
 */
public class ChartModificationException extends GHException {

	/**
	 * Carries only a message; there is no cause to attach.
	 */
	public ChartModificationException(String message) {
		super(message);
	}

}
