/*
 * Declares three distinct int constants, 0 to 2, that implementing classes inherit.
 */
package com.talnoro.ghTester.performance.db;

public interface DbConstants {
	public static final int SUCCESSFUL = 0;
	public static final int FAILED = 1;
	public static final int TIMED_OUT = 2;
}
