/*
 * Signals a styling failure while adding or removing a chart axis.
 */
package com.talnoro.ghTester.plotting.data.handlers;

import com.talnoro.utils.throwable.GHException;

public class AxisModifiedException extends GHException {
	
	public AxisModifiedException(String msg) {
		super(msg);
	}

}
