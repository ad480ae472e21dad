/*
 * Read-only table of interface tags. Its cells are drawn greyed out whenever the table itself is
 * disabled.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor.testinterface;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class InterfaceTagTable extends JTable {

    public InterfaceTagTable( InterfaceTagTableModel model ) {
        super(model);

        // The model reports String for every column, so this renderer draws every cell.
        setDefaultRenderer(String.class, new DisableableCellRenderer());
    }

    @Override
    public InterfaceTagTableModel getModel() {
        return (InterfaceTagTableModel) super.getModel();
    }

    /**
     * One renderer instance paints all cells, so the enabled state has to be set again on every
     * call.
     */
    private static class DisableableCellRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            // Copies the table's enabled state before delegating, so a disabled table draws its
            // cells greyed.
            this.setEnabled(table.isEnabled());
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }
}
