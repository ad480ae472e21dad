/*
 * Checked exception the morph methods declare for failed conversions, carrying a message and an
 * optional cause.
 */
package com.talnoro.ghTester.gui.actionconverter;

public class ResourceMorphException extends Exception {
	public ResourceMorphException(String msg) {
		super(msg);
	}

	public ResourceMorphException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
