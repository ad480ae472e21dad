/*
 * Checked exception that createSummary and createLogMeasurementSummarySQL throw for invalid
 * parameters or to wrap SQLException causes.
 */
package com.talnoro.ghTester.performance.db;

public class DbSummaryGeneratorException extends Exception {

	public DbSummaryGeneratorException(String arg0) {
		super(arg0);
	}

	public DbSummaryGeneratorException(Throwable arg0) {
		super(arg0);
	}

	public DbSummaryGeneratorException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

}
