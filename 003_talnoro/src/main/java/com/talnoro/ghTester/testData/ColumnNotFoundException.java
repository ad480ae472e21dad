/*
 * Unchecked exception naming the missing column index or column name in its message.
 */
package com.talnoro.ghTester.testData;

public class ColumnNotFoundException extends RuntimeException {
	public ColumnNotFoundException(TestDataSet testDataSet, int column) {
		super("Column index " + column + " does not exist");
	}

	public ColumnNotFoundException(TestDataSet testDataSet, String column) {
		super("Column '" + column + "' does not exist");
	}
}
