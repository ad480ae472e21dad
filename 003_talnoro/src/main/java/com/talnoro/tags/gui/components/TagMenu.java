package com.talnoro.tags.gui.components;

import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagType;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * The "Insert Tag" menu: one entry per tag of the store, grouped by type, plus "New Tag..." which
 * creates a user tag (its default value the selected text). Picking an entry tells the listeners.
 */
public class TagMenu extends JMenu {

	private static final long serialVersionUID = 1L;

	/** Chooses the tags the menu offers. */
	public interface TagFilter {
		boolean includeTag(TagType type, String tagName, TagDataStore store);
	}

	/** Makes the action of the entry of a tag. */
	public interface TagMenuItemListenerFactory {
		ActionListener createActionListener(String tagName);
	}

	/** Leaves out the old underscore aliases of system tags (such as SYSTEM_HOST_NAME). */
	public static final TagFilter DEPRECATED_TAG_FILTER = (type, tagName, store) -> type != TagType.SYSTEM || !tagName.matches("[A-Z]+(_[A-Z]+)+"); //$NON-NLS-1$

	private final List<TagMenuListener> m_listeners = new CopyOnWriteArrayList<TagMenuListener>();
	private final TagDataStore m_store;
	private final String m_defaultTagValue;

	public TagMenu(final TagDataStore store, final String defaultTagValue) {
		this(store, defaultTagValue, DEPRECATED_TAG_FILTER);
	}

	public TagMenu(final TagDataStore store, final String defaultTagValue, final TagFilter filter) {
		super("Insert Tag"); //$NON-NLS-1$
		m_store = store;
		m_defaultTagValue = defaultTagValue;
		final TagMenuItemListenerFactory listeners = tagName -> e -> fireTagSelected(tagName);
		final JMenuItem create = new JMenuItem("New Tag..."); //$NON-NLS-1$
		create.addActionListener(e -> X_createTag());
		add(create);
		if (store == null) {
			return;
		}
		for (final TagType type : TagType.values()) {
			final List<String> names = new ArrayList<String>();
			for (final String name : store.getNames()) {
				try {
					if (store.getType(name) == type && (filter == null || filter.includeTag(type, name, store))) {
						names.add(name);
					}
				} catch (final TagNotFoundException e) {
					// removed meanwhile
				}
			}
			if (!names.isEmpty()) {
				Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
				addSeparator();
				for (final String name : names) {
					add(TagMenuItem.create(name, null, X_description(name), listeners.createActionListener(name)));
				}
			}
		}
	}

	private String X_description(final String name) {
		try {
			return m_store.getDescription(name);
		} catch (final TagNotFoundException e) {
			return null;
		}
	}

	private void X_createTag() {
		final String name = JOptionPane.showInputDialog(this, "Tag name", "New Tag", JOptionPane.PLAIN_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
		if (name != null && !name.trim().isEmpty() && m_store != null) {
			if (!m_store.contains(name.trim())) {
				m_store.newValue(name.trim(), null, m_defaultTagValue);
			}
			fireTagSelected(name.trim());
		}
	}

	public void addTagMenuListener(final TagMenuListener listener) {
		m_listeners.add(listener);
	}

	public void removeTagMenuListener(final TagMenuListener listener) {
		m_listeners.remove(listener);
	}

	protected void fireTagSelected(final String tagName) {
		for (final TagMenuListener listener : m_listeners) {
			listener.tagSelected(tagName);
		}
	}
}
