package com.talnoro.utils.genericGUI.table;

import java.util.List;

import javax.swing.JTable;

import com.talnoro.utils.genericGUI.GeneralGUIUtils;

/**
 * After rows are deleted, selects the row that took the place of the first deleted one (or the
 * new last row), so the user can go on deleting.
 */
public final class DeleteSelectionStrategy implements SelectionStrategy {

	private static final DeleteSelectionStrategy INSTANCE = new DeleteSelectionStrategy();

	private DeleteSelectionStrategy() {
	}

	public static DeleteSelectionStrategy getInstance() {
		return INSTANCE;
	}

	public void select(JTable table, int[] selectedBefore, List<Integer> affected) {
		table.clearSelection();
		if (selectedBefore.length == 0) {
			return;
		}
		int first = selectedBefore[0];
		for (int row : selectedBefore) {
			first = Math.min(first, row);
		}
		int next = GeneralGUIUtils.getIndexToSelectAfterDelete(table.getRowCount(), first);
		if (next >= 0) {
			table.setRowSelectionInterval(next, next);
		}
	}
}
