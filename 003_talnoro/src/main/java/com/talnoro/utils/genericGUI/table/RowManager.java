package com.talnoro.utils.genericGUI.table;

import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * Adds and removes the rows of a component made by {@link TablePanelFactory}. By default it
 * works on a table whose model is a {@link DefaultTableModel} and tells {@link #rowAdded(int)}
 * and {@link #rowDeleted(int)}; a subclass may do its own adding and removing instead.
 */
public class RowManager {

	private JTable m_table;

	void setTable(JTable table) {
		m_table = table;
	}

	/**
	 * Inserts an empty row at the index (at the end when it is past the last row).
	 */
	public void addRow(int row) {
		DefaultTableModel model = X_model();
		if (model == null) {
			return;
		}
		int at = Math.max(0, Math.min(row, model.getRowCount()));
		model.insertRow(at, new Object[model.getColumnCount()]);
		rowAdded(at);
	}

	/**
	 * Removes the rows at the model indexes, the last first.
	 */
	public void removeRow(int... rows) {
		DefaultTableModel model = X_model();
		if (model == null || rows == null) {
			return;
		}
		int[] sorted = rows.clone();
		Arrays.sort(sorted);
		for (int i = sorted.length - 1; i >= 0; i--) {
			if (sorted[i] >= 0 && sorted[i] < model.getRowCount()) {
				model.removeRow(sorted[i]);
				rowDeleted(sorted[i]);
			}
		}
	}

	public void rowAdded(int row) {
	}

	public void rowDeleted(int row) {
	}

	private DefaultTableModel X_model() {
		if (m_table != null && m_table.isEditing()) {
			m_table.getCellEditor().stopCellEditing();
		}
		TableModel model = m_table == null ? null : m_table.getModel();
		return model instanceof DefaultTableModel ? (DefaultTableModel) model : null;
	}
}
