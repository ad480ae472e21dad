/*
 * Base for random-access data sources that returns no adapter for any type and describes itself by
 * its column list and row count.
 */
package com.talnoro.ghTester.datasource;

@SuppressWarnings("deprecation")
public abstract class AbstractRandomAccessDataSource extends AbstractDataSource implements RandomAccessDataSource {

    public AbstractRandomAccessDataSource(final DataSourceProperties properties) {
        super(properties);
    }

    @Override
    public <T> T getAdapter(Class<T> type) {
        return null;
    }

	@Override
	public String toString(){
		return "AbstractRandomAccessTestDataSet{columns=" + getColumns().toString() + ",rows=" + getSize() + "}";
	}
}
