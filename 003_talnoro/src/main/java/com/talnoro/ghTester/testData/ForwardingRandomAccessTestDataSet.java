/*
 * Random-access form of ForwardingTestDataSet: the delegate type is narrowed, so row count, cell
 * values and adapter lookups also go straight to it.
 */
package com.talnoro.ghTester.testData;

public abstract class ForwardingRandomAccessTestDataSet extends ForwardingTestDataSet implements RandomAccessTestDataSet {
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
	
	@Override
	protected abstract RandomAccessTestDataSet delegate();
}
