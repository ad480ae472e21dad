/*
 * Supplies a data source Cursor, looked up by its name.
 */
package com.talnoro.ghTester.expressions;

import com.talnoro.ghTester.datasource.Cursor;

public interface CursorProvider {
	Cursor getCursor(String cursorName);
}
