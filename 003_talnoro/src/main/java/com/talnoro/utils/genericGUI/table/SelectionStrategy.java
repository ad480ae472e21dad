package com.talnoro.utils.genericGUI.table;

import java.util.List;

import javax.swing.JTable;

/**
 * Decides which rows of a table are selected after an action has changed them.
 */
public interface SelectionStrategy {

	/**
	 * @param selectedBefore the view rows selected before the action.
	 * @param affected the view rows the action reported, in the table as it is now.
	 */
	void select(JTable table, int[] selectedBefore, List<Integer> affected);
}
