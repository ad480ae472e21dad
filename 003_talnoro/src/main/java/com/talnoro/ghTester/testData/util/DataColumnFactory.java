/*
 * Column factory that returns a new DataColumn on every call to createColumnInstance.
 */
package com.talnoro.ghTester.testData.util;

import com.talnoro.ghTester.testData.DataColumn;
import com.talnoro.ghTester.testData.TestDataColumn;

public class DataColumnFactory implements TestDataColumnFactory
{
  @Override
  public TestDataColumn createColumnInstance()
  {
    return new DataColumn();
  }
}
