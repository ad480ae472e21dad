package com.talnoro.ghTester.suite.custom.ui;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * A column header that shows an icon in place of the column's name (the name becomes its tool
 * tip), drawn otherwise as the table's own headers are.
 */
final class IconTableCellHeaderRenderer implements TableCellRenderer {

	private final Icon icon;

	private IconTableCellHeaderRenderer(Icon icon) {
		this.icon = icon;
	}

	static TableCellRenderer create(Icon icon) {
		return new IconTableCellHeaderRenderer(icon);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		Component c = table.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
		if (c instanceof JLabel) {
			JLabel label = (JLabel) c;
			label.setIcon(icon);
			label.setHorizontalAlignment(JLabel.CENTER);
			label.setToolTipText(value == null ? null : value.toString());
		}
		return c;
	}
}
