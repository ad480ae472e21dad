/*
 * SimpleDataSourceParser calls either columns with header names or unknownColumns with a count,
 * then rowData for each numbered row.
 */
package com.talnoro.ghTester.testData.util;

import com.talnoro.ghTester.testData.DataSetParseException;

public interface SimpleDataSourceHandler {

  void rowData(int rowNumber, String[] rowData) throws DataSetParseException;

  void columns(String[] columnData) throws DataSetParseException;

  void unknownColumns(int columnCount) throws DataSetParseException;

}
