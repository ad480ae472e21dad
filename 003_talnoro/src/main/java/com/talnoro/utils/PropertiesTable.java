/*
 * Presents a string map as a Swing table whose rows follow the key order captured when the table
 * is built. The name column comes from that captured list and the value column is read from the
 * live map on each call. Only value cells can be edited, and an edit is written back into the map.
 */
package com.talnoro.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * A two-column table that edits the values of a map in place: the names are fixed, and each
 * edited value is written back to the map.
 */
public class PropertiesTable extends JTable {

	private static final long serialVersionUID = 1L;

	public PropertiesTable(final Map<String, String> properties) {
		super(new Model(properties));
	}

	private static final class Model extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		private final Map<String, String> m_properties;
		private final List<String> m_names;

		Model(final Map<String, String> properties) {
			m_properties = properties;
			// The key set is copied once, so keys added to the map later get no row.
			m_names = new ArrayList<String>(properties.keySet());
		}

		@Override
		public int getRowCount() {
			return m_names.size();
		}

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public String getColumnName(final int column) {
			return column == 0 ? "Name" : "Value";
		}

		@Override
		public Object getValueAt(final int row, final int column) {
			final String name = m_names.get(row);
			return column == 0 ? name : m_properties.get(name);
		}

		@Override
		public boolean isCellEditable(final int row, final int column) {
			return column == 1;
		}

		@Override
		public void setValueAt(final Object value, final int row, final int column) {
			// A non-null edit is stored as its string form; for example, the Integer 5 becomes
			// "5". The update event makes the view repaint the cell.
			m_properties.put(m_names.get(row), value == null ? null : value.toString());
			fireTableCellUpdated(row, column);
		}
	}
}
