/*
 * Renders a table cell that holds a tag name. The default renderer sets the text and colours, and
 * then the icon and tooltip come from the store's descriptor and description, or the unknown icon
 * with no tooltip for a null or unheld name.
 */
package com.talnoro.tags.gui;

import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDescriptor;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;

/** Shows a tag name with the icon of its kind, or the given icon where the store does not hold it. */
public class TagNameTableCellRenderer extends javax.swing.table.DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	private final TagDataStore m_store;
	private final Icon m_unknownIcon;

	public TagNameTableCellRenderer(final TagDataStore store, final Icon unknownIcon) {
		m_store = store;
		m_unknownIcon = unknownIcon;
	}

	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
		// Runs first so the selection colours and text are in place. The same component is reused
		// for every cell, so both branches below reset the icon and the tooltip.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		final String name = value == null ? null : value.toString();
		if (name != null && m_store.contains(name)) {
			final TagDescriptor descriptor = m_store.getDescriptor(name);
			setIcon(descriptor == null ? null : descriptor.getIcon());
			setToolTipText(m_store.getDescription(name));
		} else {
			setIcon(m_unknownIcon);
			setToolTipText(null);
		}
		return this;
	}
}
