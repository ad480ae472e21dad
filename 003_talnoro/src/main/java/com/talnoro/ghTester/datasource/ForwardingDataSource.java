/*
 * Passes each DataSource call shown, including toString, straight to the source returned by
 * delegate.
 */
package com.talnoro.ghTester.datasource;

import java.util.List;

public abstract class ForwardingDataSource implements DataSource {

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
    public DataSourceProperties getProperties() {
        return delegate().getProperties();
    }

    @Override
    public String toString() {
        return delegate().toString();
    }
    
    /**
     * Called afresh by every forwarded method, so it must return a non-null source each time.
     */
    protected abstract DataSource delegate();

}
