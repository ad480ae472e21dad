/*
 * Swing table model over a FieldNode list and column-name list that it holds by reference, so
 * callers see every edit it makes. Concrete subclasses supply getValueAt. Only column 2 is
 * editable and typed Boolean. add, delete and the two move methods change the list in place, reset
 * or adjust the JTable selection, and then report to the ValuesChangeHandler. The move methods
 * switch toolbar updates off while they run and back on in a finally block.
 */
package com.talnoro.ghTester.gui.watchsql;

import com.talnoro.type.NativeTypes;

import java.util.Iterator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

public abstract class AbstractWatchSQLValuesTableModel extends AbstractTableModel {
    private static final long serialVersionUID = 1L;
    protected final List<String> colNames;
    protected final List<FieldNode> values;
    protected ValuesChangeHandler tbHandler;
    /**
     * Counter for generated names. It only increases and is never reset, so names keep rising
     * across adds even after rows are deleted.
     */
    private int newIndex = 1;

    public AbstractWatchSQLValuesTableModel(final List<FieldNode> values, final List<String> colNames, ValuesChangeHandler tbHandler) {
        this.values = values;
        this.colNames = colNames;
        this.tbHandler = tbHandler;
    }

    @Override
    public int getRowCount() {
        return values.size();
    }

    @Override
    public int getColumnCount() {
        return colNames.size();
    }

    @Override
    public String getColumnName(int column) {
        return colNames.get(column);
    }

    @Override
    public Class<?> getColumnClass(final int columnIndex) {
        // Column 2 holds boolean values
        if (columnIndex == 2) {
            return Boolean.class;
        }

        // AbstractTableModel's default returns Object.class for the other columns.
        return super.getColumnClass(columnIndex);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (columnIndex == 2) {
            return true;
        }
        return false;
    }

    public String getColumnDescription(int column) {
        return getColumnName(column);
    }

    public void add(JTable table) {
        // Example: with column 0 named "Name", the first add tries "NewName1". If a row already
        // has that name, the counter advances and the whole list is scanned again from the start.
        String newName = "New" + colNames.get(0) + Integer.valueOf(newIndex++);

        // Ensure that it isn't already in use
        boolean inUse = true;
        while (inUse) {
            inUse = false;
            for (Iterator<FieldNode> iterator = values.iterator(); iterator.hasNext();) {
                FieldNode existingField = iterator.next();
                if (newName.equals(existingField.getName())) {
                    inUse = true;
                    newName = "New" + colNames.get(0) + Integer.valueOf(newIndex++);
                    break;
                }
            }
        }

        // New rows always start with the STRING native type.
        FieldNode node = new FieldNode(newName, NativeTypes.STRING.getInstance());

        values.add(node);
        fireTableDataChanged();
        tbHandler.handleValuesModified(table);
    }

    public void delete(JTable table) {
        // JTable returns selected indices in ascending order, which the downward adjustment below
        // depends on.
        int[] rows = table.getSelectedRows();
        for (int i = 0; i < rows.length; i++) {
            values.remove(rows[i]);
            fireTableRowsDeleted(rows[i], rows[i]);
            // after a row is removed from the values vector all the row numbers after
            // it will have decreased. So we need to deal with this.
            for (int j = i + 1; j < rows.length; j++) {
                // Example: selected rows {2,5}. After row 2 is removed, the old row 5 now sits at
                // 4, so 4 is removed next.
                rows[j] = rows[j] - 1;
            }
        }
        tbHandler.handleValuesModified(table);
    }

    /**
     * Each selected row swaps with the row above it. Rows already packed against the top stay
     * where they are, so a block never moves past row 0.
     */
    public void moveRowsUp(JTable table) {
        tbHandler.setIgnoreToolbarUpdates(true);
        try {
            int[] rows = table.getSelectedRows();
            int[] newSelection = new int[rows.length];
            int previousSelectionNoMoveIndex = -1;
            for (int i = 0; i < rows.length; i++) {
                int sel = rows[i];

                // Example: selection {0,1,3}. Row 0 matches -1+1 and stays, row 1 then matches and
                // stays, and row 3 moves to 2. The new selection is {0,1,2}.
                if (sel - 1 == previousSelectionNoMoveIndex) {
                    // we have reached a contiguous run of selections
                    // at the beginning of the list
                    previousSelectionNoMoveIndex = sel;
                    newSelection[i] = sel;
                } else {
                    //remove the selected message property from the values.
                    FieldNode node = values.remove(sel);

                    // Because rows are handled top to bottom, a contiguous block such as {2,3}
                    // shifts up together: 2 goes to 1, then 3 goes to 2.
                    values.add(sel - 1, node);
                    newSelection[i] = sel - 1;
                }
            }

            // select the newly moved fields.
            ListSelectionModel lsm = table.getSelectionModel();
            // Re-selects each moved row at its new index so repeated clicks keep moving the same
            // rows.
            lsm.clearSelection();
            for (int row : newSelection){
                lsm.addSelectionInterval(row,row);
            }
        } finally {
            // Runs even if a move throws: toolbar updates are switched back on before the refresh
            // and the values-modified callback.
            tbHandler.setIgnoreToolbarUpdates(false);
            tbHandler.updateToolbar(table);
            tbHandler.handleValuesModified(table);

        }
    }

    /**
     * Mirror of moveRowsUp. It walks the selection from the bottom, and rows already packed
     * against the end of the list stay in place.
     */
    public void moveRowsDown(JTable table) {
        tbHandler.setIgnoreToolbarUpdates(true);
        try {
            int[] rows = table.getSelectedRows();
            int[] newSelection = new int[rows.length];
            int previousSelectionNoMoveIndex = values.size();
            for (int i = rows.length - 1; i >= 0; i--) {
                int sel = rows[i];

                // Example: 5 rows, selection {1,4}. Row 4 matches 5 and stays, then row 1 moves to
                // 2. The new selection is {2,4}.
                if (sel + 1 == previousSelectionNoMoveIndex) {
                    // we have reached a contiguous run of selections
                    // at the end of the list
                    previousSelectionNoMoveIndex = sel;
                    newSelection[i] = sel;
                } else {
                    //remove the selected message property from the values.
                    FieldNode node = values.remove(sel);

                    values.add(sel + 1, node);
                    newSelection[i] = sel + 1;
                }
            }

            // select the newly moved fields.
            ListSelectionModel lsm = table.getSelectionModel();
            lsm.clearSelection();
            for (int row : newSelection){
                lsm.addSelectionInterval(row,row);
            }
        } finally {
            tbHandler.setIgnoreToolbarUpdates(false);
            tbHandler.updateToolbar(table);
            tbHandler.handleValuesModified(table);

        }
    }

}
