/*
 * Column handling for test data sets, derived from the subclass's getColumns list: count,
 * name-to-index and index-to-name lookup, with unknown names or out-of-range indices reported as
 * ColumnNotFoundException. It keeps the properties given at construction, and close does nothing.
 */
package com.talnoro.ghTester.testData;

abstract class AbstractTestDataSet implements TestDataSet {
	private final TestDataProperties properties;

	public AbstractTestDataSet(TestDataProperties properties) {
		this.properties = properties;
	}

	@Override
	public final int getColumnCount() {
		return getColumns().size();
	}

	@Override
	public final int getColumnIndex(String columnName) throws ColumnNotFoundException {
		// indexOf returns the first match, so duplicate column names resolve to the earliest
		// position.
		int index = getColumns().indexOf(columnName);
		if (index == -1) {
			throw new ColumnNotFoundException(this, columnName);
		}
		return index;
	}

	@Override
	public final String getColumnName(int columnIndex) throws ColumnNotFoundException {
		try {
			return getColumns().get(columnIndex);
		} catch (IndexOutOfBoundsException e) {
			throw new ColumnNotFoundException(this, columnIndex);
		}
	}

	@Override
	public TestDataProperties getTestDataProperties() {
		return properties;
	}

	@Override
	public void close() {
	}
}
