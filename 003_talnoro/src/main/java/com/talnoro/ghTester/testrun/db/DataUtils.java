/*
 * Reads a Y/N column: only trimmed "Y" is true; null gives the default.
 */
package com.talnoro.ghTester.testrun.db;

public class DataUtils {

	public static boolean getBoolean(final String nullableString, boolean defaultValue) {
		if (nullableString != null) {
			return nullableString.trim().equals("Y");
		}
		return defaultValue;
	}
}
