package com.talnoro.ghv.jdbc.common;

/**
 * What an edit of a database stub's simulation database changed.
 */
public interface JDBCReport {

	void tableCreated(String table);

	void addRowCounts(String table, int rows);

	void sequenceCreated(String sequence);

	void sequenceUpdated(String sequence);

	void storedProcedureCreated(String procedure);

	boolean hasAnythingChanged();

	/**
	 * @return one line for each kind of change, or none when nothing changed
	 */
	String getSummaryMessage();
}
