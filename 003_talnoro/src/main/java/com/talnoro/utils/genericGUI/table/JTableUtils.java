package com.talnoro.utils.genericGUI.table;

import java.awt.Component;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Small helpers for tables.
 */
public final class JTableUtils {

	private JTableUtils() {
	}

	/**
	 * Sizes every column to fit its header and cells.
	 */
	public static void resetColumnWidths(JTable table) {
		for (int i = 0; i < table.getColumnCount(); i++) {
			com.talnoro.utils.genericGUI.GeneralGUIUtils.packColumn(table, i, 3, -1);
		}
	}

	/**
	 * Makes every row as tall as the tallest cell any renderer draws.
	 */
	public static void resizeRowHeightForMaxComponent(JTable table) {
		int height = table.getRowHeight();
		for (int row = 0; row < table.getRowCount(); row++) {
			for (int column = 0; column < table.getColumnCount(); column++) {
				Component c = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
				height = Math.max(height, c.getPreferredSize().height);
			}
		}
		if (height > 0 && height != table.getRowHeight()) {
			table.setRowHeight(height);
		}
	}

	/**
	 * Sets the value at the view cell and repaints the cell.
	 */
	public static void setValueAtRepaint(JTable table, int row, int column, Object value) {
		table.setValueAt(value, row, column);
		table.repaint(table.getCellRect(row, column, true));
	}

	/**
	 * Shows an icon in the headers of the columns (by model index) the map names.
	 */
	public static void setHeaderIconRenderer(JTable table, final Map<Integer, Icon> icons) {
		TableColumnModel cm = table.getColumnModel();
		final TableCellRenderer base = table.getTableHeader().getDefaultRenderer();
		for (int i = 0; i < cm.getColumnCount(); i++) {
			final TableColumn column = cm.getColumn(i);
			final Icon icon = icons.get(column.getModelIndex());
			if (icon == null) {
				continue;
			}
			column.setHeaderRenderer(new TableCellRenderer() {
				public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
					Component c = base.getTableCellRendererComponent(t, value, isSelected, hasFocus, row, col);
					if (c instanceof JLabel) {
						((JLabel) c).setIcon(icon);
					}
					return c;
				}
			});
		}
	}
}
