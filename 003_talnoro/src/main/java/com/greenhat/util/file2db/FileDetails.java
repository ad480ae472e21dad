package com.greenhat.util.file2db;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A delimited text file to be read as a database table: the table's name, the file's columns in
 * order, and the file itself. Each line of the file starts with the row columns (integers, such as
 * a row number), followed by the data columns.
 */
public final class FileDetails {

	private final String tableName;
	private final List<String> rowColumns;
	private final List<String> columns;
	private final Map<String, String> columnTypes;
	private final String separator;
	private final File file;

	private FileDetails(final String tableName, final List<String> rowColumns, final List<String> columns,
			final Map<String, String> columnTypes, final String separator, final File file) {
		this.tableName = tableName;
		this.rowColumns = rowColumns;
		this.columns = columns;
		this.columnTypes = columnTypes;
		this.separator = separator;
		this.file = file;
	}

	/**
	 * @param columns the data columns
	 * @param columnTypes SQL types of columns by name; a data column without one holds text
	 * @param separator the field separator of the file
	 * @param rowColumns the integer columns that lead each line
	 */
	public static FileDetails create(final String tableName, final String[] columns, final Map<String, String> columnTypes,
			final String separator, final List<String> rowColumns, final File file) {
		final List<String> data = new ArrayList<>(columns.length);
		Collections.addAll(data, columns);
		return new FileDetails(tableName, new ArrayList<>(rowColumns), data, new HashMap<>(columnTypes), separator, file);
	}

	public String getTableName() {
		return tableName;
	}

	public List<String> getRowColumns() {
		return rowColumns;
	}

	public List<String> getColumns() {
		return columns;
	}

	/** @return the column's SQL type */
	public String getColumnType(final String column) {
		final String type = columnTypes.get(column);
		return type != null ? type : rowColumns.contains(column) ? "INTEGER" : "LONGVARCHAR";
	}

	public String getSeparator() {
		return separator;
	}

	public File getFile() {
		return file;
	}
}
