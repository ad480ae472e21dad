/*
 * Holds a parsed data set in memory as a list of column objects, filled through the handler
 * callbacks a parser makes. columns rejects duplicate names and then names columns by position,
 * unknownColumns creates the given number with default names, and rowData appends each cell to the
 * column at its position. Columns are made by the supplied factory, and reads are answered by
 * those column objects. Missing columns are created on demand, so a row wider than the header adds
 * columns at the end.
 */
package com.talnoro.ghTester.testData.util;

import com.talnoro.ghTester.testData.AbstractRandomAccessTestDataSet;
import com.talnoro.ghTester.testData.DataSetParseException;
import com.talnoro.ghTester.testData.TestDataColumn;
import com.talnoro.ghTester.testData.TestDataProperties;
import com.talnoro.ghTester.testData.TestDataSets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class InMemoryTestDataSet extends AbstractRandomAccessTestDataSet implements SimpleDataSourceHandler {

  private final List<TestDataColumn> m_columns = new ArrayList<>();
  private final TestDataColumnFactory m_factory;

  public InMemoryTestDataSet(TestDataColumnFactory factory, TestDataProperties properties) {
    super(properties);
    m_factory = factory;
  }

  @Override
  public List<String> getColumns() {
    List<String> columns = new ArrayList<>();
    for (TestDataColumn column : m_columns) {
      columns.add(column.getName());
    }
    return columns;
  }

  @Override
  public int getSize() {
    if (m_columns.size() == 0) {
      return 0;
    }
    else {
      // Only the first column's length is used; other columns are not consulted.
      return m_columns.get(0).getSize();
    }
  }

  @Override
  public Object getValueAt(int row, int column) {
    return m_columns.get(column).getStringValue(row, this);
  }

  @Override
  public void close() {
    super.close();
    // Columns are dropped after the superclass close, so size reads 0 afterwards.
    m_columns.clear();
  }

  @Override
  public void columns(String[] columnData) throws DataSetParseException {
    createTableColumns(columnData);
  }

  @Override
  public void unknownColumns(int columnCount) throws DataSetParseException {
    createDefaultTableColumns(columnCount);
  }

  @Override
  public void rowData(int rowNumber, String[] rowData) throws DataSetParseException {
    for (int i = 0; i < rowData.length; i++) {
      TestDataColumn column = null;
      try {
        column = getOrCreateColumn(i, true);
        if (column != null) {
          column.addValue(rowData[i], rowNumber);
        }
      } catch (IndexOutOfBoundsException e) {
        if (column != null) {
          column.addValue("", rowNumber);
        }
      }
      // A column with no name, such as one created for a row wider than the header, gets the
      // default name for its index.
      if (column != null && column.getName() == null || column.getName().equals("")) {
        column.setName(TestDataSets.getDefaultColumnName(i));
      }
    }
  }

  private void createDefaultTableColumns(int count) {
    for (int i = 0; i < count; i++) {
      getOrCreateColumn(i, true).setName(TestDataSets.getDefaultColumnName(i));
    }
  }

  private TestDataColumn getOrCreateColumn(int index, boolean create) {
    if (index < getColumnCount()) {
      return m_columns.get(index);
    }
    else if (!create) {
      return null;
    }
    else {
      // Creates every column from getColumnCount() up to index, so asking for index 4 when the
      // count is 2 makes three new columns.
      for (int i = getColumnCount(); i <= index; i++) {
        createColumn();
      }
      return m_columns.get(index);
    }
  }

  private void createTableColumns(String[] names) throws DataSetParseException {
    validateColumnNames(names);

    for (int i = 0; i < names.length; i++) {
      try {
        getOrCreateColumn(i, true).setName(names[i]);
      } catch (IndexOutOfBoundsException e) {
      }
    }
  }

  private void validateColumnNames(String[] names) throws DataSetParseException {
    Collection<String> set = new HashSet<>();
    for (String name : names) {
      // HashSet.add returns false for a name already seen, so its second occurrence, a second null
      // included, stops parsing with that name in the message.
      if (!set.add(name)) {
        throw new DataSetParseException("Duplicate column name: " + name);
      }
    }
  }

  private TestDataColumn createColumn() {
    TestDataColumn dataColumn = m_factory.createColumnInstance();
    m_columns.add(dataColumn);
    return dataColumn;
  }
}
