package com.talnoro.ghTester.testData;

import java.util.RandomAccess;

/**
 * A {@link TestDataSet} that can have it's content accessed randomly via
 * {@link #getValueAt(int, int)}.
 * <p>
 * Care should be taken when using this on a TestDataSet which can be very
 * large. Accessing an entire TestDataSet of this type can consume a large
 * amount of memory.
 *
 */
public interface RandomAccessTestDataSet extends TestDataSet, RandomAccess {

    /**
     * Returns the size of this test data set. Implementations should be aware
     * that if the underlying data source for this data set is external to the
     * host of this data set, calling this method should only be done if the
     * data source can provide an accurate row count very quickly. If obtaining
     * a row count is difficult or expensive, then obtaining a size for this
     * data set is discouraged. In this case, an implementation can simply throw
     * an {@link IllegalStateException}.
     * <p>
     * Note that if this data set has dynamic content such that the content of
     * the data set may change as a result of some event within this JVM, then
     * an implementation may choose to return -1 to indicate an unknown size. A
     * caller of this method should not assume this data set's size is not dynamic.
     *
     * @return the size of this data set, or -1 if the size is unknown.
     * @throws IllegalStateException
     *             if this implementation does not provide the ability to obtain
     *             an accurate size in a reasonable amount of time.
     */
    int getSize();

    /**
     * Gets the value at the given row and column index.
     * <p>
     * Implementations should be aware that if the underlying data source for
     * this data set is external to the host of this data set, then calling this
     * method should not be done in a loop over every row to acquire all data in
     * this data set. If such a test data set is to be traversed, then a
     * {@link Cursor} to do such a traversal should be used. This then allows the
     * underlying data source to perform data buffering.
     *
     * @param row
     *            the row to access data from. Must be greater than or equal to
     *            index 0.
     * @param col
     *            the column to access data from. Must be greater than or equal
     *            to index 0.
     * @return the value at the given row and column index. May be <code>null</code>.
     * @throws IndexOutOfBoundsException
     *             if the row or col number is not valid.
     * @throws NoSuchElementException
     *             if this data set is empty ( {@link #getSize()} == 0)
     */
    Object getValueAt(int row, int col);

    /**
     * Get a specified adapter object from this TestDataSet, or null if the
     * TestDataSet is not able to return an object of the specified class. This
     * can be used to provide access to data related to the TestDataSet in a
     * data type other than a string, such as binary data, or access to a
     * specific wrapped TestDataSet, where this TestDataSet can be cast as a
     * subclass of TestDataSet belonging to a data or library project.
     *
     * @param <T>
     *            class of adapter that may be obtained.
     * @param adapterType
     *            specific class belonging to the type T to request.
     * @return T the object requested, or null if not available as that type
     */
    <T> T getAdapter(Class<T> adapterType);

}
