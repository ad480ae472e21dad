/*
 * Makes one new column object per call for data sources to fill.
 */
package com.talnoro.ghTester.datasource.util;

import com.talnoro.ghTester.datasource.TestDataColumn;

public interface TestDataColumnFactory {
	
	public TestDataColumn createColumnInstance();

}
