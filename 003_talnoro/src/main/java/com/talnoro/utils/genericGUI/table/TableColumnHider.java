package com.talnoro.utils.genericGUI.table;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Hides columns of a table and shows them again where they were, by model index.
 */
public class TableColumnHider {

	private final JTable m_table;
	private final Map<Integer, TableColumn> m_hidden = new HashMap<Integer, TableColumn>();

	public TableColumnHider(JTable table) {
		m_table = table;
	}

	public void hideColumns(int... modelIndexes) {
		TableColumnModel cm = m_table.getColumnModel();
		for (int modelIndex : modelIndexes) {
			int view = m_table.convertColumnIndexToView(modelIndex);
			if (view >= 0) {
				TableColumn column = cm.getColumn(view);
				m_hidden.put(modelIndex, column);
				cm.removeColumn(column);
			}
		}
	}

	/**
	 * Puts each hidden column back before the first shown column with a larger model index.
	 */
	public void showColumns(int... modelIndexes) {
		TableColumnModel cm = m_table.getColumnModel();
		for (int modelIndex : modelIndexes) {
			TableColumn column = m_hidden.remove(modelIndex);
			if (column == null) {
				continue;
			}
			cm.addColumn(column);
			int target = cm.getColumnCount() - 1;
			for (int i = 0; i < cm.getColumnCount() - 1; i++) {
				if (cm.getColumn(i).getModelIndex() > modelIndex) {
					target = i;
					break;
				}
			}
			cm.moveColumn(cm.getColumnCount() - 1, target);
		}
	}
}
