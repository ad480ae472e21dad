/*
 * Keeps a combo box of the store's writable tag names, sorted case-insensitively behind a blank
 * first entry, and rebuilds it when the store reports a change. The store listener defers refresh
 * onto the Swing event thread, and refresh carries the previous selection over to the new model.
 * dispose must be called to unregister the listener from the store.
 */
package com.talnoro.tags.gui.components;

import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreEvent;
import com.talnoro.tags.TagDataStoreListener;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

/** A drop-down of the writable tags of a store (and a blank entry), kept up to date with the store. */
public class TagComboBoxPanel extends javax.swing.JPanel {

	private static final long serialVersionUID = 1L;

	private final TagDataStore m_store;
	private final JComboBox<String> m_comboBox = new JComboBox<String>();
	/**
	 * As a field initializer this runs before the constructor body, so the listener exists when it
	 * is registered.
	 */
	private final TagDataStoreListener m_listener = (TagDataStoreEvent event) -> SwingUtilities.invokeLater(this::refresh);

	public TagComboBoxPanel(final TagDataStore store) {
		super(new BorderLayout());
		m_store = store;
		add(m_comboBox, BorderLayout.CENTER);
		store.addTagDataStoreListener(m_listener);
		refresh();
	}

	private void refresh() {
		final String selected = getSelectedTag();
		final List<String> names = new ArrayList<String>(com.talnoro.tags.TagDataStores.getMutableNames(m_store));
		Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
		// Inserted after sorting so the blank entry stays first.
		names.add(0, ""); //$NON-NLS-1$
		m_comboBox.setModel(new DefaultComboBoxModel<String>(names.toArray(new String[names.size()])));
		// A name that is no longer in the list can't be selected in the non-editable combo, which
		// then stays on the new model's blank first entry.
		setSelectedTag(selected);
	}

	public JComboBox<String> getComboBox() {
		return m_comboBox;
	}

	/** The chosen tag name; "" where none is chosen. */
	public String getSelectedTag() {
		final Object selected = m_comboBox.getSelectedItem();
		return selected == null ? "" : selected.toString(); //$NON-NLS-1$
	}

	public void setSelectedTag(final String tagName) {
		m_comboBox.setSelectedItem(tagName == null ? "" : tagName); //$NON-NLS-1$
	}

	public void dispose() {
		m_store.removeTagDataStoreListener(m_listener);
	}
}
