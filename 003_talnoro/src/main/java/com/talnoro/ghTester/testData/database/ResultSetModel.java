/*
 * Copies a JDBC ResultSet into memory as column names, SQL type codes and rows of strings, with
 * each value formatted by SQLActionUtils under the given FormattingStrategy. The whole read
 * happens in the constructor, which advances the result set's cursor. The getters then serve only
 * the stored copy.
 */
package com.talnoro.ghTester.testData.database;

import com.talnoro.ghTester.resources.sql.FormattingStrategy;
import com.talnoro.ghTester.resources.sql.SQLActionUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ResultSetModel {

	protected final int[] types;
	private final String[] names;
	private final List<String[]> rows = new ArrayList<String[]>();

	public ResultSetModel(ResultSet rs, FormattingStrategy formattingStrategy) throws SQLException {
		// A size of -1 reads every row.
		this(rs, -1, formattingStrategy);
	}

	public ResultSetModel(ResultSet resultSet, long resultSize, FormattingStrategy formattingStrategy) throws SQLException {

		int numOfColumns = resultSet.getMetaData().getColumnCount();
		names = new String[numOfColumns];
		types = new int[numOfColumns];

		for (int i = 1; i <= numOfColumns; i++) {

			String columnName;
			try {
				columnName = resultSet.getMetaData().getColumnLabel(i);
			} catch (SQLException e) {
				// JDBC driver doesn't support getColumnLabel, use getColumnName instead
				columnName = resultSet.getMetaData().getColumnName(i);
			}

			// getName lets subclasses rename a column; the index it receives is zero-based.
			names[i - 1] = getName(columnName, i - 1);
			types[i - 1] = resultSet.getMetaData().getColumnType(i);
		}

		long nRows = 0;

		while (resultSet.next()) {

			// A positive resultSize caps the rows: with resultSize 2, rows one and two are kept,
			// and the loop breaks when the third is fetched. Zero or a negative value means no
			// limit, and the short-circuit then leaves nRows untouched.
			if (resultSize > 0 && nRows++ >= resultSize) {
				break;
			}

			String[] row = new String[numOfColumns];

			for (int i = 1; i <= numOfColumns; i++) {
				row[i - 1] = SQLActionUtils.getStringData(i, types[i - 1], resultSet, formattingStrategy);
			}

			rows.add(row);
		}
	}

	@SuppressWarnings("unused")
	protected String getName(String name, int i) {
		return name;
	}

	public int getColumnCount() {
		return names.length;
	}

	public int getRowCount() {
		return rows.size();
	}

	public String getValueAt(int rowIndex, int columnIndex) {
		return rows.get(rowIndex)[columnIndex];
	}

	public String getColumnName(int column) {
		return names[column];
	}

	public List<String> getColumns() {
		// The returned list is fixed-size and backed by the names array.
		return Arrays.asList(names);
	}

}
