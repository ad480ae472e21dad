package com.talnoro.ghTester.datasource.database;

import com.talnoro.ghTester.resources.sql.FormattingStrategy;
import com.talnoro.ghTester.resources.sql.SQLActionUtils;
import com.google.common.collect.Interner;
import com.google.common.collect.Interners;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A simple table model of a result set which requires that all
 * values are cast into a {@link String}.
 */
public class ResultSetModel {
	/** The SQL types of the columns. */
	protected final int[] types;

	private final String[] names;

	/**
	 * All the data for the table.
	 */
	private final List<String[]> rows = new ArrayList<>();

	/**
	 * Create a model from the result set given.
	 * @see #ResultSetModel(ResultSet, long, FormattingStrategy)
	 */
	public ResultSetModel(ResultSet rs, FormattingStrategy formattingStrategy) throws SQLException {
		// A size of -1 means no limit, as does any value of zero or less.
		this(rs, -1, formattingStrategy);
	}

	/**
	 * Initialise the table from the given result set, and max no. of entries
	 * 
	 * @param resultSet
	 *            a result set
	 * @param resultSize
	 *            the maximum number of records to get, or zero or negative,
	 *            if we should get all records
	 * @param formattingStrategy
	 *            the strategy
	 */
	public ResultSetModel(ResultSet resultSet, long resultSize, FormattingStrategy formattingStrategy) throws SQLException {
		int numOfColumns = resultSet.getMetaData().getColumnCount();
		names = new String[numOfColumns];
		types = new int[numOfColumns];
		// JDBC columns count from 1 while the arrays count from 0, hence the i-1 indexes.
		for(int i=1; i<=numOfColumns; i++ ) {
			String columnName;
			try {
				// The label gives the alias from an AS clause where the driver supports it.
				columnName = resultSet.getMetaData().getColumnLabel(i);
			} catch(SQLException e) {
				// If getColumnLabel isn't supported (likely because we're using an old DB Driver)
				// Retry using getColumnName, which is the old way of doing this
				columnName = resultSet.getMetaData().getColumnName(i);
			}
			names[i-1] = getName(columnName, i-1);
			types[i-1] = resultSet.getMetaData().getColumnType(i);
		}
		Interner<String> saveSpace = Interners.newStrongInterner();
		for (long nRows = 0; resultSet.next(); ) {
			// When there is no limit, the short-circuit skips nRows++. With a limit of 2, rows one
			// and two are kept, and the third next() moves the cursor and then breaks.
			if (resultSize <= 0 || nRows++ < resultSize) {
				String[] row = new String[numOfColumns];
				for (int i = 1; i <= numOfColumns; ++i) {
					String value = SQLActionUtils.getStringData(i, types[i - 1], resultSet, formattingStrategy);
					// Equal values across rows share one String instance. Null is kept as null
					// because an interner does not accept null.
					row[i - 1] = value == null ? value : saveSpace.intern(value);
				}
				rows.add(row);
			} else {
				// arrived at the limit
				break;
			}
		}
	}

	/**
	 * Return the column name for the value given.
	 * @param name The column name.
	 * @param i The column index (zero based).
	 * @return The column name.
	 */
	protected String getName(String name, int i) {
		// Subclasses may override this to rename columns; by default the name is returned
		// unchanged.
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
		// Arrays.asList gives a fixed-size view backed by the names array, so a set on the list
		// changes the model's names.
		return Arrays.asList(names);
	}
}
