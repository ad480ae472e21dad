/*
 * A source with nothing in it: hasNext is always false and getNext always throws, yet it says it
 * can supply type names and gives an empty list. Closing does nothing, so it may be closed any
 * number of times.
 */
package com.talnoro.ghv.jdbc.common;

import java.util.Collections;
import java.util.NoSuchElementException;

/**
 * A source with no columns and no rows.
 */
public class NullRowSource implements RowSource {

	@Override
	public int getColumnCount() {
		return 0;
	}

	@Override
	public Iterable<String> getColumnNames() {
		return Collections.emptyList();
	}

	@Override
	public Iterable<String> getColumnJDBCDataTypeNames() {
		return Collections.emptyList();
	}

	@Override
	public boolean canSupplyColumnJDBCDataTypeNames() {
		return true;
	}

	@Override
	public boolean hasNext() {
		return false;
	}

	@Override
	public Iterable<Object> getNext() {
		throw new NoSuchElementException();
	}

	@Override
	public void close() {
	}
}
