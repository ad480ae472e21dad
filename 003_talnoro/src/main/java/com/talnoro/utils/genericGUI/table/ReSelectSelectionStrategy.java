package com.talnoro.utils.genericGUI.table;

import java.util.List;

import javax.swing.JTable;

/**
 * After rows are edited, selects again the rows that were selected before (those still in the table).
 */
public final class ReSelectSelectionStrategy implements SelectionStrategy {

	private static final ReSelectSelectionStrategy INSTANCE = new ReSelectSelectionStrategy();

	private ReSelectSelectionStrategy() {
	}

	public static ReSelectSelectionStrategy getInstance() {
		return INSTANCE;
	}

	public void select(JTable table, int[] selectedBefore, List<Integer> affected) {
		table.clearSelection();
		for (int row : selectedBefore) {
			if (row >= 0 && row < table.getRowCount()) {
				table.addRowSelectionInterval(row, row);
			}
		}
	}
}
