package com.talnoro.ghTester.resources.gui.testdrive;

import com.talnoro.ghTester.resources.testdrive.ScriptDataSet;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;

/**
 * This is the Table Model for the Script Variables panel
 */
class ScriptVariableTableModel extends AbstractTableModel {
    private final List<String[]> model;
    private final List<String> columnNames;
    private final boolean isGlobal;

    public ScriptVariableTableModel(ScriptDataSet dataSet) {
        // The data set's lists are kept as they are, with no copy made here, so edits through this
        // model write into those lists.
        model = dataSet.getData();
        columnNames = dataSet.getColumnNames();
        isGlobal = dataSet.isGlobal();
    }

    public List<String> getColumnNames() {
        return columnNames;
    }

    public int getColumnCount() {
        return columnNames.size();
    }

    public void insertRow(int row, String[] rawData) {
        model.add(row, rawData);
        // Row events only: a structure change would make the table recreate its columns and drop
        // their editors.
        fireTableRowsInserted(row, row);
    }

    public List<String[]> getData() {
        return model;
    }

    public void clear() {
        model.clear();
        fireTableDataChanged();
    }

    public void add(String[] rawData) {
        model.add(rawData);
        fireTableRowsInserted(model.size() - 1, model.size() - 1);
    }

    public int size() {
        return model.size();
    }

    public String[] remove(int i) {
        String[] removed = model.remove(i);
        fireTableRowsDeleted(i, i);
        return removed;
    }

    public int getRowCount() {
        return model.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        String[] row = model.get(rowIndex);
        // A row shorter than the column count reads as an empty string instead of throwing, and
        // this is logged at INFO on every such read.
        if (columnIndex >= row.length) {
            Logger.getLogger(ScriptVariableTableModel.class.getName()).log(Level.INFO,
                    "Column Index was greater than row size. Returning empty string.");
            return "";
        }
        return row[columnIndex];
    }

    /**
     * Obtains the title of the column with given column index.
     * 
     * @param column
     *            the column index of the desired column.
     * @return the title of the column with given column index.
     */
    public String getColumnName(int column) {
        return columnNames.get(column);
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Every cell is editable.
        return true;
    }

    public Class<?> getColumnClass(int columnIndex) {
        return String.class;
    }

    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        String[] row = model.get(rowIndex);
        // Writes to a null row or an out-of-range column are silently ignored. Values are stored
        // in their string form.
        if (row != null && columnIndex > -1 && columnIndex < row.length) {
            row[columnIndex] = value.toString();
        }
    }

    /**
     * Checks if this model is for data which can be used during the runtime of
     * all scripts.
     * 
     * @return true iff this data is for global use.
     */
    public boolean isGlobal() {
        return isGlobal;
    }
}
