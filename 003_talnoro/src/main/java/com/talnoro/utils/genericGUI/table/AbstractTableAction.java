package com.talnoro.utils.genericGUI.table;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JTable;

/**
 * An action on the rows of a table; after it runs, its selection strategy selects the rows that
 * should be selected next.
 */
public abstract class AbstractTableAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final JTable m_table;
	private final SelectionStrategy m_strategy;

	public AbstractTableAction(ActionAppearance appearance, JTable table, SelectionStrategy strategy) {
		super(appearance.getName(), appearance.getIcon());
		m_table = table;
		m_strategy = strategy;
	}

	protected JTable getTable() {
		return m_table;
	}

	/**
	 * @return the view rows the action changed, in the table as it is after the action.
	 */
	protected abstract List<Integer> doAction(ActionEvent e);

	public final void actionPerformed(ActionEvent e) {
		int[] before = m_table.getSelectedRows();
		List<Integer> affected = doAction(e);
		m_strategy.select(m_table, before, affected);
	}
}
