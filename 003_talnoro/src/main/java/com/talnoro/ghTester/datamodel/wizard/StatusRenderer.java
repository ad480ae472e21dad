/*
 * Shows a Status cell as its display text with its icon, and greys the cell when the status is
 * IGNORE.
 */
package com.talnoro.ghTester.datamodel.wizard;

import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * One instance is reused for every cell in the column, so each call sets or clears the icon and
 * enabled state.
 */
class StatusRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table,
                    Object value, boolean isSelected, boolean hasFocus,
                    int row, int column) {

        Status status = (Status) value;
        if (status != null) {
            value = status.getDisplayText();
        }

        Component c = super.getTableCellRendererComponent(
                        table, value, isSelected, hasFocus, row, column);

        if(status != null){
            setIcon(GeneralGUIUtils.getIcon(status.getIconPath()));
            c.setEnabled(status.isEnabled());
        } else {
            // A null cell clears the icon and re-enables the cell, so a previous IGNORE row's icon
            // and grey state do not carry over.
            setIcon(null);
            c.setEnabled(true);
        }

        return c;
    }

}
