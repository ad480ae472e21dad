/*
 * Supplies a new ColumnHeader, a TestDataColumn subclass adding no members, on each call.
 */
package com.talnoro.ghTester.datasource.util;

import com.talnoro.ghTester.datasource.TestDataColumn;

public class HeaderColumnFactory implements TestDataColumnFactory {

	@Override
	public TestDataColumn createColumnInstance() {
		return new ColumnHeader();
	}

	private static class ColumnHeader extends TestDataColumn {
	}
	
}
