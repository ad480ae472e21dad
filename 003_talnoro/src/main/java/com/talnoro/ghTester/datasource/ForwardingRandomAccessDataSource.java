/*
 * Extends the forwarding to row count, cell values and adapters.
 */
package com.talnoro.ghTester.datasource;

public abstract class ForwardingRandomAccessDataSource extends ForwardingDataSource implements RandomAccessDataSource {

    @Override
    public int getSize() {
        return delegate().getSize();
    }

    @Override
    public Object getValueAt(int row, int column) {
        return delegate().getValueAt(row, column);
    }

    @Override
    public <T> T getAdapter(Class<T> type) {
        return delegate().getAdapter(type);
    }
    
    /**
     * Narrowed so both the base methods and these forwarded calls reach a RandomAccessDataSource.
     */
    @Override
    protected abstract RandomAccessDataSource delegate();

}
