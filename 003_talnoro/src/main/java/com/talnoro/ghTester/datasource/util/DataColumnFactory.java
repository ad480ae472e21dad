/*
 * Supplies a new DataColumn on each call, for sources that hold ordinary data columns.
 */
package com.talnoro.ghTester.datasource.util;

import com.talnoro.ghTester.datasource.DataColumn;
import com.talnoro.ghTester.datasource.TestDataColumn;

public class DataColumnFactory implements TestDataColumnFactory {
	
	@Override
	public TestDataColumn createColumnInstance() {
		return new DataColumn();
	}

}
