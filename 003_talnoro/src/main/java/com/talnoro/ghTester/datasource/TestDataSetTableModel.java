package com.talnoro.ghTester.datasource;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only Swing table model showing at most maxRows rows; a null data source gives an empty
 * table.
 */
public class TestDataSetTableModel extends AbstractTableModel {

	private final RandomAccessDataSource m_testDataSet;
	
	private final int m_maxRows;

	/**
	 * Constructs a new TestDataSetTableModel with test data set
	 */
	public TestDataSetTableModel(RandomAccessDataSource dataSet, final int maxRows) {
		m_testDataSet = dataSet;
		m_maxRows = maxRows;
	}
	
	/**
	 * Returns the number of rows in the model. A <code>JTable</code> uses this
	 * method to determine how many rows it should display. This method should
	 * be quick, as it is called frequently during rendering.
	 * 
	 * @return the number of rows in the model
	 * 
	 */
	 public int getRowCount() {
	     if (m_testDataSet == null) {
	         return 0;
	     } else {
	         // A size of -1 shows no rows. Other sizes are capped, so 500 rows with maxRows 100
	         // shows 100.
	         if (m_testDataSet.getSize()!=-1) {
	             if (m_testDataSet.getSize() > m_maxRows){
	                 return m_maxRows;
	             }
	             return m_testDataSet.getSize();
	         }
	         else {
	             return 0;
	         }
	     }
	 }
	/**
	 * Returns the number of columns in the model. A <code>JTable</code> uses
	 * this method to determine how many columns it should create and display
	 * by default.
	 * 
	 * @return the number of columns in the model
	 * 
	 */
	public int getColumnCount() {
		if (m_testDataSet == null) {
			return 0;
		}
		
		return m_testDataSet.getColumnCount();
	}

	/**
	 * Returns the name of the column at <code>col</code>. This is
	 * used to initialize the table's column header name. Note: this name does
	 * not need to be unique; two columns in a table can have the same name.
	 * 
	 * @param col
	 *            the index of the column
	 * @return the name of the column
	 */
	public String getColumnName(int col) {
		if (m_testDataSet == null) {
			return null;
		}

		return m_testDataSet.getColumnName(col);
	}

	/**
	 * Returns the value for the cell at <code>column</code> and
	 * <code>row</code>.
	 * 
	 * @param row
	 *            the row whose value is to be queried
	 * @param column
	 *            the column whose value is to be queried
	 * @return the value Object at the specified cell
	 */
	public Object getValueAt(int row, int column) {
		if (m_testDataSet != null) {
			return m_testDataSet.getValueAt(row, column);
		}
		
		// Reached only with no data source, where the row count is 0.
		return "N/A";
	}
	
	/**
	 * Returns the data set shown by this model, which may be null.
	 */
	public DataSource getTestDataSet() {
		return m_testDataSet;
	}
	
}
