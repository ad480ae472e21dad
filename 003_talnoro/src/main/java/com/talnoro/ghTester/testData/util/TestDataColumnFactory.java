/*
 * InMemoryTestDataSet calls this to make each new column object.
 */
package com.talnoro.ghTester.testData.util;

import com.talnoro.ghTester.testData.TestDataColumn;

public interface TestDataColumnFactory {

  TestDataColumn createColumnInstance();

}
