package com.talnoro.ghTester.applicationmodel;

/**
 * The superclass from which all exceptions that can be thrown from the {@link IApplicationModel} derive.
 */
public class ApplicationModelException extends Exception {

	/**
	 * The message becomes the cause's toString(), or null when the cause is null.
	 */
	public ApplicationModelException(Throwable e) {
		super(e);
	}

	public ApplicationModelException(String string) {
		super(string);
	}

}
