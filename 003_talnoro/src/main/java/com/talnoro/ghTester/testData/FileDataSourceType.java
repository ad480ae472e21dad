package com.talnoro.ghTester.testData;

/**
 * Enum that specifies the type of test data file that is being represented.
 */

public enum FileDataSourceType {
	/**
	 * Plain enum; code switching on it must handle both constants.
	 */
	Delimited,
	FixedWidth
}
