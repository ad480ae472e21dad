/*
 * Checked exception that queryColumnDetails throws for a null pool or a failed column lookup.
 */
package com.talnoro.ghTester.performance.db;

public class GeneralDbException extends Exception {

	public GeneralDbException(String arg0) {
		super(arg0);
	}

	public GeneralDbException(Throwable arg0) {
		super(arg0);
	}

	public GeneralDbException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

}
