/*
 * Unchecked error whose message names a missing column, either by its index or by its name.
 */
package com.talnoro.ghTester.datasource;

public class ColumnNotFoundException extends RuntimeException
{
	public ColumnNotFoundException(final DataSource testDataSet, final int column)
	{
		super("Column index " + column + " does not exist");
	}

	public ColumnNotFoundException(final DataSource testDataSet, final String column)
	{
		super("Column '" + column + "' does not exist");
	}

}
