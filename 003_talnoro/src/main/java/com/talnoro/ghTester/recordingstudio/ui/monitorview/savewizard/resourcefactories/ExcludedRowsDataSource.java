package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories;

import com.talnoro.ghTester.datasource.AbstractRandomAccessDataSource;
import com.talnoro.ghTester.datasource.RandomAccessDataSource;
import com.google.common.primitives.Ints;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * A view of the delegate with some rows hidden. View row indexes are remapped to delegate rows.
 */
public class ExcludedRowsDataSource extends AbstractRandomAccessDataSource{

    private final RandomAccessDataSource delegate;
    private final int[] rows;
    private final int[] excluded;
    private final int size;

    private static int calcSize(int[] deleted, int size) {
        if( deleted.length == 0) return size;
        // After sorting, only the first and last values need checking. Any index below 0 or at or
        // above size throws.
        if( deleted[0] < 0 || deleted[deleted.length-1] >= size) throw new IllegalArgumentException();
        return size - deleted.length;
    }

    /**
     * @param delegate
     *            the delegate
     * @param excludedRows
     *            rows to exclude from the data set, by index in the dataset.
     *            The dataset is sorted, no duplications are allowed and the
     *            indexes range are bounded by the size of the delegate
     *            dataset.
     */
    public ExcludedRowsDataSource(final RandomAccessDataSource delegate, final Collection<? extends Number> excludedRows) {
        super(delegate.getProperties());
        this.delegate = delegate;
        this.excluded = Ints.toArray(excludedRows);
        Arrays.sort(this.excluded);
        this.size = calcSize(this.excluded, delegate.getSize());
        List<Integer> ints = new ArrayList<>(this.size);
        for(int i =0, max = delegate.getSize(); i < max; i++){
            // rows holds the kept delegate indexes in ascending order. For example, size 5 and
            // excluded {1,3} give rows [0,2,4] and a size of 3.
            if( !excludedRows.contains(i)) ints.add(i);
        }
        this.rows = Ints.toArray(ints);
    }

    @Override
    public List<String> getColumns() {
        return this.delegate.getColumns();
    }

    @Override
    public int getSize() {
        return this.size;
    }

    @Override
    public Object getValueAt(int row, final int column) {
        // Maps the view row to the delegate row. With rows [0,2,4], view row 1 reads delegate row
        // 2.
        row =  this.rows[row];
        return this.delegate.getValueAt(row, column);
    }

}
