package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows the name of the monitor an event came from, in full in the tooltip, since the column is
 * often narrower than the name.
 */
public class SourceCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		setToolTipText(value == null ? null : value.toString());
		return this;
	}
}
