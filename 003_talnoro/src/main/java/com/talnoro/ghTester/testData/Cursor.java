package com.talnoro.ghTester.testData;

import java.io.Closeable;
import java.util.Map;

/**
 * A cursor for traversing and gaining access to this dataset
 */
public interface Cursor extends Closeable {
	/**
	 * Get the row at the current location. Subsequent calls to this method return the same
	 * row, these calls will not change the current location
	 *
	 * @return The row represented as an array (or null, if no row). Array index is the cell value
	 */
	Object[] get();

	/**
	 * Get the row at the current location. Subsequent calls to this method will return a different row
	 *
	 * @return The row represented as an array (or null, if no row). Array index is the cell value
	 */
	Object[] getAndIncrement();

	/**
	 * Reads one cell of a row from get or getAndIncrement by column name. Unknown names raise
	 * ColumnNotFoundException.
	 */
	String getString(Object[] row, String columnName) throws ColumnNotFoundException;

	/**
	 * Get the underlying data set the cursor is traversing
	 * @return the underlying dataset
	 */
	TestDataSet getDataset();
	
	/**
	 * Get a object that represents the state of the cursor. The return value can be
	 * passed to a new cursor via the constructor.
	 * @return
	 */
	CursorState saveState();
	
	/**
	 * Listeners receive events such as CursorLoopEvent when a looping cursor wraps.
	 */
	void addCursorListener(CursorListener listener);
	
	void removeCursorListener(CursorListener listener);
	
	/**
	 * @deprecated Only using with a re-entrant cursor?
	 */
	@Deprecated
	void reset();

	/**
	 * Close the cursor
	 */
	@Override
	void close();
	
	/**
	 * Returns true if the cursor's dataset will be repeated over and over again. 
	 * In some cases after reaching the end the cursor will return to the start 
	 * and yield the same values again, and other cases after reaching the end
	 * the cursor will return null when calling getAndIncrement()
	 * @return true if the cursor will loop over the dataset over again
	 */
	boolean isLooping();
	
	/**
	 * True once close has been called on this cursor.
	 */
	boolean isClosed();
	
	/**
	 * Create a cursor from a pre-filtered test dataset. If the underlying testdataset
	 * does not provide a pre-filtered dataset factory through
	 * {@link TestDataSet#getAdapter(Class)}, an unfiltered cursor is returned instead.
	 * @param columnPredicates The column predicates to filter by
	 * @param deferedMatchRegexes The regexes to match against
	 * @return A prefiltered {@link Cursor}
	 */
	Cursor createPrefilteredCopy(Map<String, String> columnPredicates, String... deferedMatchRegexes);
}
