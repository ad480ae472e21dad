package com.talnoro.ghTester.datasource;

/**
 * Base column whose defaults store nothing: getStringValue returns null, getSize returns 0 and
 * both addValue methods ignore the value. The name starts as null.
 */
public abstract class TestDataColumn {
	/**
	 * The name of this TestDataColumn
	 */
	private String m_name = null;

	/**
	 * Gets the String representation of the value stored in a particular column and row of the test data set 
	 * provided. 
	 * 
	 * Subclasses must implement to fetch the appropriate value
	 * 
	 * @param row The row number to get.
	 * @param testDataSet The data set to which the column belongs.
	 * @return The value at the row/column index.
	 */
	public String getStringValue(int row, DataSource testDataSet) {
		return null;
	}
	
	/**
	 * Gets the number of values held in this TestDataColumn
	 */
	public int getSize() {
		return 0;
	}

	/**
	 * Adds a new value. Subclasses must implement how to store the value appropriately
	 */
	public void addValue(Object value) {
	}
	
	/**
	 * Adds a new value at the given index.
	 */
	public void addValue( final Object value, final int index) {
	}
	
	/**
	 * Returns the name of this TestDataColumn
	 * 
	 * @return the name of this TestDataColumn
	 */
	public final String getName() {
		return this.m_name;
	}

	/**
	 * Sets the name of this TestDataColumn to the specified value.
	 * 
	 * @param str the new value for the name of this TestDataColumn
	 */
	public final void setName(String str) {
		this.m_name = str;
	}

}
