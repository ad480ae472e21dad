/*
 * Receives column names and row values through the SimpleDataSourceHandler callbacks and stores
 * them as a list of columns made by the given factory. It then serves that data through the random
 * access getters. Columns are created on demand as names or wider rows arrive. Columns without
 * names get default names. close drops all columns.
 */
package com.talnoro.ghTester.datasource.util;

import com.talnoro.ghTester.datasource.AbstractRandomAccessDataSource;
import com.talnoro.ghTester.datasource.DataSourceException;
import com.talnoro.ghTester.datasource.DataSourceProperties;
import com.talnoro.ghTester.datasource.TestDataColumn;
import com.talnoro.ghTester.datasource.TestDataSets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * A SimpleDataSourceHandler that puts all data into memory.
 * 
 * You may use external caching to prevent memory exhaustion, but this class takes no special precautions.
 */
public class InMemoryDataSource extends AbstractRandomAccessDataSource implements SimpleDataSourceHandler{
	private final List<TestDataColumn> m_columns = new ArrayList<TestDataColumn>();
	private final TestDataColumnFactory m_factory;

	public InMemoryDataSource(TestDataColumnFactory factory, DataSourceProperties dataSourceProperties) {
		super(dataSourceProperties);
		m_factory = factory;
	}

	@Override
	public List<String> getColumns() {
		List<String> columns = new ArrayList<String>(m_columns.size());
		for (TestDataColumn column : m_columns) {
			columns.add(column.getName());
		}
		return columns;
	}

	@Override
	public int getColumnCount() {
		return m_columns.size();
	}

	@Override
	public int getSize() {
		if (m_columns.size() == 0) {
			return 0;
		}
		// Reads the row count from column 0 only; with no columns the size is 0.
		return m_columns.get(0).getSize();
	}

	@Override
	public Object getValueAt(final int row, final int column) {
		return m_columns.get(column).getStringValue(row, this);
	}

	@Override
	public void close() {
		super.close();
		m_columns.clear();
	}

	@Override
	public void columns(String[] columnData) throws DataSourceException {
		X_createTableColumns(columnData);
	}

	@Override
	public void unknownColumns(int columnCount) throws DataSourceException {
		X_createDefaultTableColumns(columnCount);
	}

	@Override
	public void rowData(int rowNumber, String[] rowData) throws DataSourceException {
		for (int i = 0; i < rowData.length; i++) {
			TestDataColumn column = null;
			try {
				// Missing columns up to i are created here. Example: with 2 known columns, a
				// 4-value row makes columns 2 and 3, which then get default names.
				column = X_getOrCreateColumn(i, true);
				if (column != null) {
					column.addValue(rowData[i], rowNumber);
				}
			} catch (IndexOutOfBoundsException e) {
				if (column != null) {
					column.addValue("", rowNumber);
				}
			}
			if (column != null && column.getName() == null || column.getName().equals("")) {
				column.setName(TestDataSets.getDefaultColumnName(i));
			}
		}
	}

	private void X_createDefaultTableColumns(int count) {
		for (int i = 0; i < count; i++) {
			X_getOrCreateColumn(i, true).setName(TestDataSets.getDefaultColumnName(i));
		}
	}

	/**
	 * When create is true, columns are appended up to and including index before the lookup.
	 * Example: with 1 column and index 3, columns 1, 2 and 3 are appended. When create is false,
	 * an unknown index gives null.
	 */
	private TestDataColumn X_getOrCreateColumn(int index, boolean create) {
		if (index < getColumnCount()) {
			return m_columns.get(index);
		}

		if (!create) {
			return null;
		}

		for (int i = getColumnCount(); i <= index; i++) {
			X_createColumn();
		}
		return m_columns.get(index);
	}

	private void X_createTableColumns(String[] names) throws DataSourceException {
		// Validation runs before any column is made or renamed, so a duplicate name leaves the
		// existing columns untouched.
		X_validateColumnNames(names);
		for (int i = 0; i < names.length; i++) {
			try {
				X_getOrCreateColumn(i, true).setName(names[i]);
			} catch (IndexOutOfBoundsException e) {
			}
		}
	}

	/**
	 * Throws on the second occurrence of any name; two null names also count as a duplicate.
	 */
	private void X_validateColumnNames(String[] names) throws DataSourceException {
		Collection<String> set = new HashSet<String>();
		for (String name : names) {
			if (!set.add(name)) {
				throw new DataSourceException("Duplicate column name: " + name);
			}
		}
	}

	private TestDataColumn X_createColumn() {
		final TestDataColumn dataColumn = m_factory.createColumnInstance();
		m_columns.add(dataColumn);
		return dataColumn;
	}

}
