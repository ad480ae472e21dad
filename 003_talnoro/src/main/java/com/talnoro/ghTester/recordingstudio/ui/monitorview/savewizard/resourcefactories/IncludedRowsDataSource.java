/*
 * Presents a subset of a delegate data source's rows, chosen by index, while keeping the
 * delegate's columns and properties unchanged.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories;

import com.talnoro.ghTester.datasource.AbstractRandomAccessDataSource;
import com.talnoro.ghTester.datasource.RandomAccessDataSource;
import com.google.common.primitives.Ints;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * A data source that maps included row indices from a delegate.
 */
class IncludedRowsDataSource extends AbstractRandomAccessDataSource {
    IncludedRowsDataSource(final RandomAccessDataSource delegate, final Collection<? extends Number> includedRows) {
        super(delegate.getProperties());
        this.delegate = delegate;
        rows = Ints.toArray(includedRows);
        Arrays.sort(rows);
        // Sorting lets the first and last entries bound the whole range. At least one index is
        // needed because this check reads both ends, and duplicate indices are kept as repeated
        // rows.
        if (rows[0] < 0 || rows[rows.length-1] >= delegate.getSize()) throw new IllegalArgumentException();
    }
    @Override
    public List<String> getColumns() { return delegate.getColumns(); }
    @Override
    public int getSize() { return rows.length; }
    @Override
    public Object getValueAt(int row, final int column) {
        // Maps the visible row to a delegate row by its position in the sorted array: includedRows
        // {9,2,5} become [2,5,9], so row 1 reads delegate row 5.
        row = rows[row];
        return delegate.getValueAt(row, column);
    }
    private final RandomAccessDataSource delegate;
    private final int[] rows;
}
