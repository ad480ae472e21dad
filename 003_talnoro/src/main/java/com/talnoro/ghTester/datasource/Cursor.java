package com.talnoro.ghTester.datasource;

import java.io.Closeable;
import java.util.Map;

/**
 * Represents a forward only cursor which can be put into looping
 * mode i.e. when it reaches the end the cursor reverts to the
 * start.
 */
public interface Cursor extends Closeable{

     /**
      * Returns the cursor's data as of the current row.
      */
     public Object[] get();

     /**
      * Returns the cursor's data as of the current row and advances the
      * cursor to the next row. This is equivalent to invoking {@link #get()}
      * and then advancing the cursor.
      */
     public Object[] getAndIncrement();

     /**
      * Gets the string value for the given row within the cursor
      * at the specified columnName.
      *
      * @param row - the row from which to get the column value.
      * @param column - the name of the column to get.
      * @return the value specified at the named column at the specified
      * 		       row index - null if no value.
      * @throws ColumnNotFoundException - if the column name is not found.
      */
     public String getString(Object[] row, String column) throws ColumnNotFoundException;

     /**
      * Returns the source this cursor reads rows from.
      */
     public DataSource getDataset();

     public CursorState saveState();

     /**
      * Listeners receive CursorEvent instances, including the CursorLoopEvent subtype.
      */
     public void addCursorListener(CursorListener listener);

     public void removeCursorListener(CursorListener listener);

     /**
      * Resets the cursor so that it is pointing at the first row.
      * @deprecated This method is deprecated as you can no longer
      * tweak the looping mode of a Cursor.  To reset it you must
      * create a new one.
      * @see DefaultCursor
      * @see CursorUtils
      */
     @Deprecated
    void reset();

     /**
      * Tells the cursor to close itself.
      */
     @Override
    void close();

     /**
      * True when the cursor returns to the first row after the last, as described for this
      * interface.
      */
     public boolean isLooping();

     /**
      * Indicates when the cursor has been closed.
      * @return true if the cursor is closed, false otherwise.
      */
     public boolean isClosed();
     /**
      * Takes column/value pairs plus column names and returns a separate cursor, leaving this one
      * as it is.
      */
     Cursor createPrefilteredCopy(Map<String, String> filterPairs, String... filterColumns);
}
