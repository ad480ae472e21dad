/*
 * Adapts a list of configuration parameters to a three-column Swing table, one row per parameter.
 * setBacking swaps in the list and tells listeners to redraw. Edits to the value column then write
 * straight into those same parameter objects, so the caller sees them without copying anything
 * back.
 */
package com.talnoro.ghTester.stub.ui.behaviour;

import com.talnoro.ghTester.behaviour.ConfigurationParameter;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The configuration parameters of one behaviour: name and description are read-only, the value
 * column is edited in place and sets the parameter's value.
 */
@SuppressWarnings("serial")
class BehaviourConfigurationTableModel extends AbstractTableModel {

    /**
     * These indices follow the order of COLUMN_NAMES; changing one means changing the array and
     * the switch in getValueAt as well.
     */
    static final int NAME_COLUMN = 0;
    static final int VALUE_COLUMN = 1;
    static final int DESCRIPTION_COLUMN = 2;

    private static final String[] COLUMN_NAMES = { "Name", "Value", "Description" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    /**
     * Starts empty so the table shows zero rows until setBacking is called.
     */
    private List<ConfigurationParameter> m_backing = new ArrayList<ConfigurationParameter>();

    /**
     * Shows the given parameters, which the table then edits.
     */
    void setBacking(List<ConfigurationParameter> backing) {
        // The list is kept, not copied, and must not be null, since getRowCount calls size on it.
        m_backing = backing;
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return m_backing.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUMN_NAMES[column];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return String.class;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return columnIndex == VALUE_COLUMN;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        ConfigurationParameter parameter = m_backing.get(rowIndex);
        switch (columnIndex) {
        case NAME_COLUMN:
            return parameter.getName();
        case VALUE_COLUMN:
            return parameter.getValue();
        // Any column that is neither name nor value, which is DESCRIPTION_COLUMN, gets the
        // description.
        default:
            return parameter.getDescription();
        }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (columnIndex == VALUE_COLUMN) {
            // The cast expects a String, as getColumnClass declares for every column;
            // fireTableCellUpdated repaints just this cell.
            m_backing.get(rowIndex).setValue((String) aValue);
            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }
}
