package com.talnoro.tags.gui.editor;

import com.talnoro.tags.Tag;
import com.talnoro.tags.TagDataStore;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** The dialog that creates a user tag, or edits the default value and description of one. */
public class TagEditorPane {

	private final TagDataStore m_store;

	public TagEditorPane(final TagDataStore store) {
		m_store = store;
	}

	/** Asks for a new tag's name, default value and description and adds it; returns the name, or null. */
	public String showAddDialog(final Component parent) {
		final JTextField name = new JTextField();
		final JTextField value = new JTextField();
		final JTextField description = new JTextField();
		if (!X_show(parent, "Add Tag", name, value, description)) { //$NON-NLS-1$
			return null;
		}
		final String tagName = name.getText().trim();
		if (tagName.isEmpty() || m_store.contains(tagName)) {
			JOptionPane.showMessageDialog(parent, tagName.isEmpty() ? "A tag needs a name" : "Tag " + tagName + " already exists"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return null;
		}
		m_store.newValue(tagName, description.getText(), value.getText());
		return tagName;
	}

	/** Edits the default value and description of a tag; returns whether it was changed. */
	public boolean showEditDialog(final Component parent, final String tagName) {
		final Tag tag = m_store.getTag(tagName);
		final JTextField name = new JTextField(tagName);
		name.setEditable(false);
		final JTextField value = new JTextField(tag.getDefaultValue() == null ? "" : tag.getDefaultValue().toString()); //$NON-NLS-1$
		final JTextField description = new JTextField(tag.getDescription());
		if (!X_show(parent, "Edit Tag", name, value, description)) { //$NON-NLS-1$
			return false;
		}
		tag.setDefaultValue(value.getText());
		tag.setDescription(description.getText());
		m_store.add(tag);
		return true;
	}

	private static boolean X_show(final Component parent, final String title, final JTextField name, final JTextField value, final JTextField description) {
		final JPanel panel = new JPanel(new GridLayout(3, 2, 5, 5));
		panel.add(new JLabel("Name")); //$NON-NLS-1$
		panel.add(name);
		panel.add(new JLabel("Default value")); //$NON-NLS-1$
		panel.add(value);
		panel.add(new JLabel("Description")); //$NON-NLS-1$
		panel.add(description);
		return JOptionPane.showConfirmDialog(parent, panel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION;
	}
}
