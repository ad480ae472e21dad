/*
 * Shows the user tags of a UserTagDataStore that pass every added filter, in the store's order, as
 * name, default value and description columns. refresh rebuilds the row list from getAllUserTags
 * and notifies the table model. It runs at construction, on each addFilter, and on every store
 * event, deferred to the Swing event thread. dispose unregisters the store listener.
 */
package com.talnoro.tags.gui.components;

import com.talnoro.tags.Tag;
import com.talnoro.tags.TagDataStoreEvent;
import com.talnoro.tags.TagDataStoreListener;
import com.talnoro.tags.user.UserTag;
import com.talnoro.tags.user.UserTagDataStore;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/** The user tags of a store (name, default value, description) that the filters let through, kept up to date with the store. */
public class TagTable extends JTable {

	private static final long serialVersionUID = 1L;

	/**
	 * Filters combine with "and", so adding both of these keeps only tags marked as both input and
	 * output.
	 */
	public static final Predicate<Tag> INPUT_TAGS_FILTER = tag -> tag instanceof UserTag && ((UserTag) tag).getDescriptor().isInput();
	public static final Predicate<Tag> OUTPUT_TAGS_FILTER = tag -> tag instanceof UserTag && ((UserTag) tag).getDescriptor().isOutput();

	private static final String[] COLUMNS = { "Name", "Default Value", "Description" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private final UserTagDataStore m_store;
	private final List<Predicate<Tag>> m_filters = new ArrayList<Predicate<Tag>>();
	private final List<Tag> m_tags = new ArrayList<Tag>();
	private final AbstractTableModel m_model = new AbstractTableModel() {
		private static final long serialVersionUID = 1L;

		@Override
		public int getRowCount() {
			return m_tags.size();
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
			final Tag tag = m_tags.get(row);
			// Column 0 is the name, 1 the default value, and any other index the description.
			return column == 0 ? tag.getName() : column == 1 ? tag.getDefaultValue() : tag.getDescription();
		}
	};
	private final TagDataStoreListener m_listener = (TagDataStoreEvent event) -> SwingUtilities.invokeLater(this::refresh);

	public TagTable(final UserTagDataStore store) {
		m_store = store;
		// The model is installed before refresh so that its data-changed event reaches this table.
		setModel(m_model);
		store.addTagDataStoreListener(m_listener);
		refresh();
	}

	public UserTagDataStore getStore() {
		return m_store;
	}

	public void addFilter(final Predicate<Tag> filter) {
		m_filters.add(filter);
		refresh();
	}

	/** The tags shown, in order. */
	public List<Tag> getTags() {
		// Changes to the returned list don't alter the rows.
		return new ArrayList<Tag>(m_tags);
	}

	public final void refresh() {
		m_tags.clear();
		for (final UserTag tag : m_store.getAllUserTags()) {
			// With no filters, allMatch is true, so every user tag is shown.
			if (m_filters.stream().allMatch(f -> f.test(tag))) {
				m_tags.add(tag);
			}
		}
		m_model.fireTableDataChanged();
	}

	public void dispose() {
		m_store.removeTagDataStoreListener(m_listener);
	}
}
