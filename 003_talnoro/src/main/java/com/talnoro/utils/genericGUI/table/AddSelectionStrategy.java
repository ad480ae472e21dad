package com.talnoro.utils.genericGUI.table;

import java.util.List;

import javax.swing.JTable;

/**
 * After rows are added, selects the added rows; with none reported, the selection stays.
 */
public final class AddSelectionStrategy implements SelectionStrategy {

	private static final AddSelectionStrategy INSTANCE = new AddSelectionStrategy();

	private AddSelectionStrategy() {
	}

	public static AddSelectionStrategy getInstance() {
		return INSTANCE;
	}

	public void select(JTable table, int[] selectedBefore, List<Integer> affected) {
		if (affected.isEmpty()) {
			return;
		}
		table.clearSelection();
		for (int row : affected) {
			if (row >= 0 && row < table.getRowCount()) {
				table.addRowSelectionInterval(row, row);
			}
		}
	}
}
