package com.talnoro.utils.genericGUI.table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Remembers the order and widths of a table's columns so that, after the table rebuilds its
 * columns, they can be put back, allowing for columns the model has deleted.
 */
public class ColumnModelRestorer {

	private final List<int[]> m_columns = new ArrayList<int[]>();

	private ColumnModelRestorer() {
	}

	public static ColumnModelRestorer fromTable(JTable table) {
		ColumnModelRestorer r = new ColumnModelRestorer();
		TableColumnModel cm = table.getColumnModel();
		for (int i = 0; i < cm.getColumnCount(); i++) {
			TableColumn c = cm.getColumn(i);
			r.m_columns.add(new int[] { c.getModelIndex(), c.getWidth() });
		}
		return r;
	}

	/**
	 * @param deletedColumns the model indexes, as they were, of the columns the model removed;
	 *            later columns have moved down by one for each. Null for none.
	 */
	public void restore(JTable table, int[] deletedColumns) {
		TableColumnModel cm = table.getColumnModel();
		int target = 0;
		for (int[] saved : m_columns) {
			int modelIndex = saved[0];
			boolean deleted = false;
			int shift = 0;
			if (deletedColumns != null) {
				for (int d : deletedColumns) {
					if (d == modelIndex) {
						deleted = true;
					} else if (d < modelIndex) {
						shift++;
					}
				}
			}
			if (deleted) {
				continue;
			}
			int now = modelIndex - shift;
			for (int i = target; i < cm.getColumnCount(); i++) {
				if (cm.getColumn(i).getModelIndex() == now) {
					cm.moveColumn(i, target);
					cm.getColumn(target).setPreferredWidth(saved[1]);
					cm.getColumn(target).setWidth(saved[1]);
					target++;
					break;
				}
			}
		}
	}
}
