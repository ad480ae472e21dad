/*
 * Sits between a parser and another handler and passes on every row at one column count, padding
 * short rows with nulls and cutting long ones. A positive count given to the constructor stays
 * fixed; otherwise the count is taken from the header names or the column count, and afterwards
 * grows to the widest row seen.
 */
package com.talnoro.ghTester.testData.util;

import com.talnoro.ghTester.testData.DataSetParseException;

import java.util.Arrays;

public class FixedColumnCountFilter implements SimpleDataSourceHandler {
  private int m_fixedColumnCount;
  private boolean m_adaptColumnCount = false;
  private final SimpleDataSourceHandler m_delegate;

  public FixedColumnCountFilter(int fixedColumnCount, SimpleDataSourceHandler delegate) {
    m_fixedColumnCount = fixedColumnCount;

    m_delegate = delegate;

    if (m_fixedColumnCount > 0) {
      m_adaptColumnCount = false;
    } else {
      m_adaptColumnCount = true;
    }
  }

  @Override
  public void rowData(int rowNumber, String[] rowData) throws DataSetParseException {
    if (m_adaptColumnCount) {
      if (rowData.length > m_fixedColumnCount) {
        m_fixedColumnCount = rowData.length;
      }
    }
    // Arrays.copyOf pads or truncates: with count 3, [a,b] becomes [a,b,null] and [a,b,c,d]
    // becomes [a,b,c].
    if (rowData.length != m_fixedColumnCount) {
      rowData = Arrays.copyOf(rowData, m_fixedColumnCount);
    }

    m_delegate.rowData(rowNumber, rowData);
  }

  @Override
  public void columns(String[] columnData) throws DataSetParseException {
    if (m_fixedColumnCount < 1) {
      m_fixedColumnCount = columnData.length;
    }

    if (columnData.length != m_fixedColumnCount) {
      columnData = Arrays.copyOf(columnData, m_fixedColumnCount);
    }

    m_delegate.columns(columnData);
  }

  @Override
  public void unknownColumns(int columnCount) throws DataSetParseException {
    if (m_fixedColumnCount < 1) {
      m_fixedColumnCount = columnCount;
    }

    m_delegate.unknownColumns(columnCount);
  }
}
