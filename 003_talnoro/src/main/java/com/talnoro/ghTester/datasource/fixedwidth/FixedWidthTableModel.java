/*
 * Presents the column definitions of a FixedWidthProperties as a three-column Swing table, one row
 * per definition showing its name, offset and width. Cells are read-only because isCellEditable is
 * not overridden.
 */
package com.talnoro.ghTester.datasource.fixedwidth;

import com.talnoro.ghTester.nls.GHMessages;

import javax.swing.table.AbstractTableModel;

public class FixedWidthTableModel extends AbstractTableModel {

    private FixedWidthProperties m_model;
    
    public FixedWidthTableModel(FixedWidthProperties properties) {
        this.m_model = properties;
    }

    /**
     * @return the model
     */
    public FixedWidthProperties getModel() {
        return m_model;
    }
    
    /**
     * @param model the model to set
     */
    public void setModel(FixedWidthProperties model) {
        this.m_model = model;
        // Tells listening tables the whole content changed so they reload rows from the new
        // settings.
        fireTableDataChanged();
    }

    
    public int getColumnCount() {
        return 3;
    }

    public int getRowCount() {
        // Each column definition is one table row.
        return m_model.getColumnCount();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        FixedWidthColumn column = m_model.getColumn(rowIndex);
        switch (columnIndex) {
        case 0:
            return column.getColumnName();
        case 1:
            // Offset and width are returned as boxed integers.
            return column.getOffset();
        case 2:
            return column.getWidth();
        default:
            return null;
        }
    }
    
    @Override
    public String getColumnName(int column) {
        switch (column) {
        case 0:
            return GHMessages.FixedWidthTableModel_name;
        case 1:
            return GHMessages.FixedWidthTableModel_offset;
        case 2:
            return GHMessages.FixedWidthTableModel_width;
        default:
            return null;
        }
    }
}
