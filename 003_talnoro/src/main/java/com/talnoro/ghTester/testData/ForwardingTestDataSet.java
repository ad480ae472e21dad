/*
 * Test data set that passes every call, including close and toString, to whatever delegate()
 * returns. delegate() is called afresh in each method, so a subclass may change the target between
 * calls, and closing this set closes the delegate.
 */
package com.talnoro.ghTester.testData;

import java.util.List;

public abstract class ForwardingTestDataSet implements TestDataSet {
	@Override
	public List<String> getColumns() {
		return delegate().getColumns();
	}
	
	@Override
	public String getColumnName(int columnIndex) throws ColumnNotFoundException {
		return delegate().getColumnName(columnIndex);
	}

	@Override
	public int getColumnIndex(String columnName) throws ColumnNotFoundException {
		return delegate().getColumnIndex(columnName);
	}
	
	@Override
	public int getColumnCount() {
		return delegate().getColumnCount();
	}
	
	@Override
	public void close() {
		delegate().close();
	}
	
	@Override	
	public TestDataProperties getTestDataProperties() {
		return delegate().getTestDataProperties();
	}
	
	@Override
	public String toString() {
		return delegate().toString();
	}
	
	protected abstract TestDataSet delegate();
}
