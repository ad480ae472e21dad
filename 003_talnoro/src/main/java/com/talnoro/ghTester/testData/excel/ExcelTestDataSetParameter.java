/*
 * Carries the header index, skip count and sheet name from the data source definition into the
 * ExcelTestDataSet constructor.
 */
package com.talnoro.ghTester.testData.excel;

/**
 * A container class for values used to configure an {@link ExcelTestDataSet}.
 *
 */
public class ExcelTestDataSetParameter {
    /**
     * Null means there is no header row; otherwise this is the absolute row index of the header.
     */
    private final Integer m_rowsBeforeColumnNames;
    /**
     * Number of rows skipped after the header before data begins.
     */
    private final int m_skipRows;
    /**
     * A blank name selects the first sheet.
     */
    private final String m_sheetName;

    public ExcelTestDataSetParameter(Integer rowsBeforeColumnNames, int skipRows, String sheetName) {
        m_rowsBeforeColumnNames = rowsBeforeColumnNames;
        m_skipRows = skipRows;
        m_sheetName = sheetName;
    }

    public Integer getRowsBeforeColumnNames() {
        return m_rowsBeforeColumnNames;
    }

    public String getSheetName() {
        return m_sheetName;
    }

    public int getSkipRows() {
        return m_skipRows;
    }
}
