/*
 * Shows the store's tags in a sortable table backed by a private name list that the inner model
 * reads row by row. refresh rebuilds that list from the store, filtered by the included types and
 * sorted case-insensitively. It must be called again whenever the store or the filter changes,
 * because nothing here listens to the store. Selection methods translate between view rows and
 * list indexes through the table's row sorter.
 */
package com.talnoro.tags.gui;

import com.talnoro.tags.Tag;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagType;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/** A table of the tags of a store (name, type, value, description), limited to some types, with rows to select. */
public class TagDataStorePanel extends javax.swing.JPanel {

	private static final long serialVersionUID = 1L;
	private static final String[] COLUMNS = { "Name", "Type", "Value", "Description" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private final TagDataStore m_store;
	/**
	 * Starts with every type, so a panel made by the plain constructor shows all tags until
	 * setIncludedFilters narrows it.
	 */
	private final Set<TagType> m_included = EnumSet.allOf(TagType.class);
	/**
	 * Model row i is the tag named at index i of this list. The selection methods rely on the list
	 * matching the last refresh.
	 */
	private final List<String> m_names = new ArrayList<String>();
	private final JTable m_table;
	private final AbstractTableModel m_model = new AbstractTableModel() {
		private static final long serialVersionUID = 1L;

		@Override
		public int getRowCount() {
			return m_names.size();
		}

		@Override
		public int getColumnCount() {
			return COLUMNS.length;
		}

		@Override
		public String getColumnName(final int column) {
			return COLUMNS[column];
		}

		@Override
		public Object getValueAt(final int row, final int column) {
			final String name = m_names.get(row);
			try {
				switch (column) {
				case 0:
					return name;
				case 1:
					return m_store.getType(name);
				case 2:
					return m_store.getValue(name);
				default:
					return m_store.getDescription(name);
				}
			} catch (final TagNotFoundException | UnsupportedOperationException e) {
				return null;
			}
		}
	};

	public TagDataStorePanel(final TagDataStore store) {
		super(new BorderLayout());
		m_store = store;
		m_table = new JTable(m_model);
		// With this sorter, view rows can differ from model rows, which is why the selection
		// methods convert indexes.
		m_table.setAutoCreateRowSorter(true);
		add(new JScrollPane(m_table), BorderLayout.CENTER);
		refresh();
	}

	/** A panel over the store showing only the tags that the filter types name (all where null). */
	public static TagDataStorePanel createFilterSpecificPanel(final TagDataStore store, final TagType[] types) {
		final TagDataStorePanel ret = new TagDataStorePanel(store);
		if (types != null) {
			ret.setIncludedFilters(types);
		}
		return ret;
	}

	/**
	 * Replaces the included types instead of adding to them; an empty array hides every tag.
	 */
	public void setIncludedFilters(final TagType[] types) {
		m_included.clear();
		m_included.addAll(Arrays.asList(types));
		refresh();
	}

	public final void refresh() {
		m_names.clear();
		for (final String name : m_store.getNames()) {
			try {
				if (m_included.contains(m_store.getType(name))) {
					m_names.add(name);
				}
			} catch (final TagNotFoundException e) {
				// removed meanwhile
			}
		}
		Collections.sort(m_names, String.CASE_INSENSITIVE_ORDER);
		// Makes the table reread the whole rebuilt list, since any row may have changed.
		m_model.fireTableDataChanged();
	}

	public Set<Tag> getSelectedTags() {
		final Set<Tag> ret = new LinkedHashSet<Tag>();
		for (final int row : m_table.getSelectedRows()) {
			try {
				ret.add(m_store.getTag(m_names.get(m_table.convertRowIndexToModel(row))));
			} catch (final TagNotFoundException e) {
				// removed meanwhile
			}
		}
		return ret;
	}

	public void setSelectedTags(final Collection<String> names) {
		// Replaces the previous selection. Names that are not in the current list are ignored.
		m_table.clearSelection();
		for (int i = 0; i < m_names.size(); i++) {
			if (names.contains(m_names.get(i))) {
				final int row = m_table.convertRowIndexToView(i);
				m_table.addRowSelectionInterval(row, row);
			}
		}
	}
}
