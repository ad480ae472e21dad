/*
 * Wraps a lower-level exception with a message when a plot tree model provider fails.
 */
package com.talnoro.ghTester.plotting.gui.tree.model;

import com.talnoro.utils.throwable.GHException;

public class PlotTreeModelProviderException extends GHException {
	
	public PlotTreeModelProviderException(String msg, Exception wrappedException) {
		super(msg, wrappedException);
	}
}
