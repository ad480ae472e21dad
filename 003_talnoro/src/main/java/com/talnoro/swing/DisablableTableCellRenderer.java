/*
 * Wraps the default cell renderer and enables or disables each cell's component according to a
 * predicate on its row. The predicate is asked about the model index, so the disabled state stays
 * with its data when the table is sorted or filtered.
 */
package com.talnoro.swing;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import com.google.common.base.Predicate;

/** Renders the rows that the predicate rejects as disabled. */
public class DisablableTableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	private final Predicate<Integer> m_enabledRows;

	public DisablableTableCellRenderer(final Predicate<Integer> enabledRows) {
		m_enabledRows = enabledRows;
	}

	/** @return whether the row (in model order) is enabled */
	protected boolean isEnabled(final int row) {
		return m_enabledRows.apply(row);
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
		final Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// If sorting shows model row 3 at view row 0, the predicate is asked about 3.
		c.setEnabled(isEnabled(table.convertRowIndexToModel(row)));
		return c;
	}
}
