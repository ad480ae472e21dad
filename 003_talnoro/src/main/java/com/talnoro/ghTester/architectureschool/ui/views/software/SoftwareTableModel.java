/*
 * Adapts a spreadsheet-backed test data set to a Swing table model by passing row count, column
 * count, column names and cell values through to it. A null data set gives an empty table with no
 * columns, and no cell is editable.
 */
package com.talnoro.ghTester.architectureschool.ui.views.software;

import com.talnoro.ghTester.testData.RandomAccessTestDataSet;

import javax.swing.table.AbstractTableModel;

class SoftwareTableModel extends AbstractTableModel {
    private final RandomAccessTestDataSet m_testDataSet;

    SoftwareTableModel(RandomAccessTestDataSet testDataSet) {
        m_testDataSet = testDataSet;
    }

    @Override
    public int getRowCount() {
        // A null set, as when the project has no software file, gives 0 rows, so the table draws
        // empty instead of throwing.
        return m_testDataSet == null ? 0 : m_testDataSet.getSize();
    }

    @Override
    public int getColumnCount() {
        return m_testDataSet == null ? 0 : m_testDataSet.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return m_testDataSet == null ? null : m_testDataSet.getColumnName(column);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return m_testDataSet == null ? null : m_testDataSet.getValueAt(rowIndex, columnIndex);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }
}
