/*
 * Immutable holder for the header row index, the rows to skip before data and the sheet name that
 * ExcelDataSource reads; a null header index means there is no header row.
 */
package com.talnoro.ghTester.datasource.excel;

public class ExcelTestDataSetParameter{

	private final Integer m_rowsBeforeColumnNames;
	private final int m_skipRows;
	private final String m_sheetName;

	public ExcelTestDataSetParameter(final Integer rowsBeforeColumnNames, final int skipRows, final String sheetName){
		m_rowsBeforeColumnNames = rowsBeforeColumnNames;
		m_skipRows = skipRows;
		m_sheetName = sheetName;
	}

	public Integer getRowsBeforeColumnNames(){
		return m_rowsBeforeColumnNames;
	}

	public String getSheetName(){
		return m_sheetName;
	}

	public int getSkipRows(){
		return m_skipRows;
	}
}
