/*
 * Shows a NameExists cell value as its name. The font is picked from exists(): the renderer's
 * starting font when the name exists, and an italic copy of it when it does not.
 */
package com.talnoro.ghTester.datamodel.wizard;

import com.talnoro.ghTester.datamodel.wizard.entity.NameExists;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Very simple renderer which marks the cell name in italic font if it doesn't currently exist.
 * @see NameExists
 */
class NameExistsRenderer extends DefaultTableCellRenderer {
    /**
     * Field initialisers run before the constructor body, so EXISTS already holds the starting
     * font when this italic copy is made from the same font.
     */
    final Font CREATE;
    NameExistsRenderer() {
        CREATE = new Font(getFont().getName(), Font.ITALIC, getFont().getSize());
    }

    final Font EXISTS = getFont();

    @Override
    public Component getTableCellRendererComponent(JTable table,
                    Object value, boolean isSelected, boolean hasFocus,
                    int row, int column) {

        // A null cell value is rendered as null and keeps the table's font. Any other value must
        // be a NameExists, or the cast fails.
        NameExists entity = (NameExists) value;
        if (entity != null) {
            value = entity.name();
        }

        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (entity != null) {
            setFont(entity.exists() ? EXISTS : CREATE);
        }

        return c;

    }
}
