package com.greenhat.util.file2db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Makes a database in which delimited text files can be queried as tables. */
public abstract class AbstractFile2DbBuilder {

	private static final String ROW_COLUMN = "GH_ROW_NUMBER";

	protected final List<FileDetails> files = new ArrayList<>();

	/**
	 * @param columns the data columns that the row column goes with, or null
	 * @return the name of the column that holds each line's row number, one that no data column has
	 */
	public static String getRowColumnName(final String[] columns) {
		String name = ROW_COLUMN;
		while (columns != null && Arrays.asList(columns).contains(name)) {
			name = name + "_";
		}
		return name;
	}

	public void addFileDetails(final FileDetails details) {
		files.add(details);
	}

	/** @return a connection to a new database with a table for each file; closing it ends the database */
	public abstract Connection buildConnection() throws SQLException;
}
