/*
 * Supplies a new instance of an empty local TestDataColumn subclass on every call.
 */
package com.talnoro.ghTester.testData.util;

import com.talnoro.ghTester.testData.TestDataColumn;

public class HeaderColumnFactory implements TestDataColumnFactory
{
  @Override
  public TestDataColumn createColumnInstance()
  {
    class ColumnHeader extends TestDataColumn
    {
    }
    return new ColumnHeader();
  }
}
