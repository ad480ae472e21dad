/*
 * Turns a table's column widths into a string and back by handing both directions to
 * GeneralGUIUtils; the class keeps no state and cannot be instantiated.
 */
package com.talnoro.utils.genericGUI;

import javax.swing.JTable;

/**
 * Keeps a table's column widths as text.
 */
public final class TableColumnPersistor {

	private TableColumnPersistor() {
	}

	public static String getColumnWidths(JTable table) {
		return GeneralGUIUtils.getColumnWidthsAsString(table);
	}

	public static void applyColumnWidths(String widths, JTable table) {
		GeneralGUIUtils.restoreColumns(table, widths);
	}
}
