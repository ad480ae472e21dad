package com.talnoro.tags.gui;

import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDescriptor;

import java.awt.Component;

import javax.swing.JList;

/** Shows a tag name in a list with the icon of its kind and its description as tooltip. */
public class UserTagListCellRenderer extends javax.swing.DefaultListCellRenderer {

	private static final long serialVersionUID = 1L;

	private final TagDataStore m_store;

	/** The owner is the panel the list belongs to; it is not used for drawing. */
	public UserTagListCellRenderer(final TagDataStore store, final Object owner) {
		m_store = store;
	}

	@Override
	public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		final String name = value == null ? null : value.toString();
		if (name != null && m_store != null && m_store.contains(name)) {
			final TagDescriptor descriptor = m_store.getDescriptor(name);
			setIcon(descriptor == null ? null : descriptor.getIcon());
			setToolTipText(m_store.getDescription(name));
		}
		return this;
	}
}
