package com.hcl.products.onetest.datasets;

/** Reads a data set's rows in turn. */
public interface IDataSetCursor {

	DataSetMetadata getCursorMetadata();

	/** @return the next row, or null after the last */
	DataSetRow getNextRow() throws DataSetException;

	void close();
}
