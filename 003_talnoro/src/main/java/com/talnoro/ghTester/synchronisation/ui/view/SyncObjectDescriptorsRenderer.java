package com.talnoro.ghTester.synchronisation.ui.view;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The sync view's source column: the paths, inside the sync source, that an item was read from,
 * one after the other.
 */
class SyncObjectDescriptorsRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		String text = value instanceof String[] ? String.join(", ", (String[]) value) : null; //$NON-NLS-1$
		super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
		setToolTipText(text == null || text.isEmpty() ? null : text);
		return this;
	}
}
