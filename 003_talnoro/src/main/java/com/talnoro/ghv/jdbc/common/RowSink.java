package com.talnoro.ghv.jdbc.common;

/**
 * Takes the rows of a source, until it has none, and closes it.
 */
public interface RowSink {

	void consume(RowSource source) throws Exception;

	/**
	 * @return the number of rows taken
	 */
	int getRowCount();
}
