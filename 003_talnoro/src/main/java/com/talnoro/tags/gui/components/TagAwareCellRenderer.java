/*
 * Renders a table cell as the default label and sets its tooltip to the tag names in the value
 * that the store does not contain.
 */
package com.talnoro.tags.gui.components;

import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagUtils;

import java.awt.Component;

import javax.swing.JTable;

/** Shows a cell's text, with a tooltip naming the tags it refers to that the store lacks. */
public class TagAwareCellRenderer extends javax.swing.table.DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	private final TagDataStore m_store;

	public TagAwareCellRenderer(final TagDataStore store) {
		m_store = store;
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		final StringBuilder missing = new StringBuilder();
		if (value != null && m_store != null) {
			for (final String name : TagUtils.extractTagNames(value.toString())) {
				if (!m_store.contains(name)) {
					// Where the names found are a and b and both are unknown, the tooltip reads
					// "Unknown tags: a, b".
					missing.append(missing.length() == 0 ? "Unknown tags: " : ", ").append(name); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		// The renderer is reused for every cell, so the tooltip is cleared where nothing is
		// missing instead of keeping the previous cell's.
		setToolTipText(missing.length() == 0 ? null : missing.toString());
		return this;
	}
}
