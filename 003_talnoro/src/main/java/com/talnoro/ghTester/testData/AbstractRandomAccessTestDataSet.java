/*
 * Base for random-access data sets that offers no adapters, returning null for every type;
 * toString reports the column list and row count.
 */
package com.talnoro.ghTester.testData;

public abstract class AbstractRandomAccessTestDataSet extends AbstractTestDataSet implements RandomAccessTestDataSet {
	public AbstractRandomAccessTestDataSet(TestDataProperties properties) {
		super(properties);
	}

	@Override
	public <T> T getAdapter(Class<T> type) {
		return null;
	}

	@Override
	public String toString() {
		return "AbstractRandomAccessTestDataSet{columns=" + getColumns().toString() + ",rows=" + getSize() + "}";
	}
}
