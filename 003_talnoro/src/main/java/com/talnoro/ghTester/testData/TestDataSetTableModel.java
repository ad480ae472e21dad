package com.talnoro.ghTester.testData;

import javax.swing.table.AbstractTableModel;

/**
 * A table model for a {@link RandomAccessTestDataSet}.
 * <p>
 * Care should be taken when using this on a TestDataSet which can be very
 * large. Accessing an entire TestDataSet of this type can consume a large
 * amount of memory.
 */
public class TestDataSetTableModel extends AbstractTableModel {

    private final RandomAccessTestDataSet m_testDataSet;
    private final int m_maxRows;

    /**
     * maxRows caps the displayed rows, and tds may be null.
     */
    public TestDataSetTableModel(RandomAccessTestDataSet tds, int maxRows){
    	m_testDataSet = tds;
    	m_maxRows = maxRows;
    }

    @Override
	public int getRowCount() {
        // A null data set shows as an empty table.
        if ( m_testDataSet == null ) {
            return 0;
        }
        // -1 marks an unknown size
        else if (m_testDataSet.getSize()!=-1 ) {
            // For example, a size of 500 with maxRows 100 shows 100 rows. An IllegalStateException
            // from getSize propagates to the caller.
            if ( m_testDataSet.getSize() > m_maxRows){
	            return m_maxRows;

            }else{

            	return m_testDataSet.getSize();
            }
        } else {
            // An unknown size (-1) shows no rows.
            return 0;
        }

    }

    @Override
	public int getColumnCount() {
        if ( m_testDataSet == null ) {
            return 0;
        } else {
            return m_testDataSet.getColumnCount();
        }
    }

    @Override
	public String getColumnName(int columnIndex) {
        if ( m_testDataSet == null ) {
            return null;
        } else {
            return m_testDataSet.getColumnName(columnIndex);
        }
    }

    @Override
	public Object getValueAt(int rowIndex, int columnIndex) {
        if ( m_testDataSet != null ) {
        	return m_testDataSet.getValueAt(rowIndex, columnIndex);

        } else {
            // This is the placeholder for a null data set. getRowCount is 0 in that case.
            return "N/A";
        }
    }

    public TestDataSet getTestDataSet(){
        return m_testDataSet;
    }

}
