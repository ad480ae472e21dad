/*
 * Presents tag names and their current values in two columns over a store. Rows are fixed at
 * construction, and edits in the value column are written straight into the store, which is how
 * EditTimeStoreProvider gathers values before a trial run.
 */
package com.talnoro.tags.edittime;

import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagNotFoundException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

/** Tag names and values; the values of tags of the editable types can be typed in, and go into the store. */
public class TagValueTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private final TagDataStore m_store;
	private final Set<?> m_editableTypes;
	private final List<String> m_names = new ArrayList<String>();

	public TagValueTableModel(final TagDataStore store, final Set<?> editableTypes, final Collection<String> tags) {
		m_store = store;
		m_editableTypes = editableTypes;
		// Names the store does not hold are dropped, so no row refers to an unknown tag. The list
		// is never rebuilt later.
		for (final String tag : tags) {
			if (store.contains(tag)) {
				m_names.add(tag);
			}
		}
	}

	@Override
	public int getRowCount() {
		return m_names.size();
	}

	@Override
	public int getColumnCount() {
		return EditTimeValueConstants.COL_HEADERS.length;
	}

	@Override
	public String getColumnName(final int column) {
		return EditTimeValueConstants.COL_HEADERS[column];
	}

	@Override
	public Object getValueAt(final int row, final int column) {
		final String name = m_names.get(row);
		if (column == 0) {
			return name;
		}
		try {
			return m_store.getValue(name);
		} catch (final TagNotFoundException e) {
			return null;
		}
	}

	@Override
	public boolean isCellEditable(final int row, final int column) {
		if (column != 1) {
			return false;
		}
		final String name = m_names.get(row);
		// A null type set means any type may be edited, but the store must still report the tag as
		// mutable. With EnumSet.of(USER), a SYSTEM tag stays read-only.
		return (m_editableTypes == null || m_editableTypes.contains(m_store.getType(name))) && m_store.isMutable(name);
	}

	@Override
	public void setValueAt(final Object value, final int row, final int column) {
		m_store.setValue(m_names.get(row), value);
		fireTableCellUpdated(row, column);
	}
}
