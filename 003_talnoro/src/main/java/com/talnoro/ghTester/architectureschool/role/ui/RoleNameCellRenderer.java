package com.talnoro.ghTester.architectureschool.role.ui;

import com.talnoro.ghTester.architectureschool.role.model.Role;
import com.talnoro.ghTester.architectureschool.role.model.RoleTableModel;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the name column of the {@link JTable} backed by a {@link RoleTableModel}.
 * {@link Role Roles} whose name cannot be modified are displayed as disabled.
 */
public final class RoleNameCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
            final boolean hasFocus, final int row, final int column) {

        // The model is cast, so this renderer works only on a table backed by RoleTableModel. The
        // row is used as a list index.
        final Role role = ((RoleTableModel) table.getModel()).getRole(row);
        this.setEnabled(role.isModifiableName());
        // Renders the role's name instead of the cell value. The disabled look marks names that
        // cannot be changed.
        return super.getTableCellRendererComponent(table, role.getName(), isSelected, hasFocus, row, column);

    }
}
