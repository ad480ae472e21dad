/*
 * Shows a table model of message properties in a single-selection table and, when editable, adds
 * Add, Edit and Remove buttons below it. Add and Edit open an editor from the factory on one
 * property, and a change counts only when showEditor returns 0. The model is then told of the row
 * and the panel fires CHANGED_PROPERTY. Remove acts on the selected row with no editor.
 * setProperties replaces the model's rows without firing the change property.
 */
package com.talnoro.a3.a3GUI;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.tags.TagSupport;
import com.talnoro.type.NativeTypes;

/**
 * A table of message properties with Add, Edit and Remove. Each change fires the property
 * "propertiesPanelChanged".
 */
public class PropertiesPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/** The property fired on each change. */
	public static final String CHANGED_PROPERTY = "propertiesPanelChanged";

	private final PropertiesTableModel m_model;
	private final TagSupport m_tagSupport;
	private final MessagePropertyEditorFactory m_editorFactory;
	private final JTable m_table;

	public PropertiesPanel(PropertiesTableModel model, boolean editable, TagSupport tagSupport, MessagePropertyEditorFactory editorFactory) {
		super(new BorderLayout());
		m_model = model;
		m_tagSupport = tagSupport;
		m_editorFactory = editorFactory;
		m_table = new JTable(model);
		// Single selection makes getSelectedRow name the one row that Edit and Remove act on.
		m_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		add(new JScrollPane(m_table), BorderLayout.CENTER);
		if (editable) {
			final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
			buttons.add(X_button("Add", new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The new property starts with an empty name and value and the string type. It
					// reaches the model only when the editor returns 0, so a cancelled Add leaves
					// the table as it was.
					final MessageProperty property = new MessageProperty("", NativeTypes.STRING.getType(), "");
					// The current row count is the index the new row will take; the flag is true
					// here and false for Edit.
					if (m_editorFactory.createEditor().showEditor(PropertiesPanel.this, property, m_model.getRowCount(), true, m_tagSupport) == 0) {
						m_model.addProperty(property);
						X_fireChanged();
					}
				}
			}));
			buttons.add(X_button("Edit", new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// getSelectedRow gives -1 when nothing is selected, so the row >= 0 test makes
					// the button do nothing then. No row sorter is set, so the view row is also
					// the model row.
					final int row = m_table.getSelectedRow();
					if (row >= 0 && m_editorFactory.createEditor().showEditor(PropertiesPanel.this, m_model.getProperty(row), row, false,
							m_tagSupport) == 0) {
						// The editor is handed the model's own property object, so the model only
						// needs a row-update event to redraw it.
						m_model.propertyChanged(row);
						X_fireChanged();
					}
				}
			}));
			buttons.add(X_button("Remove", new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					final int row = m_table.getSelectedRow();
					if (row >= 0) {
						// Removing shifts later rows up by one; the table gets a delete event for
						// just this row.
						m_model.removeProperty(row);
						X_fireChanged();
					}
				}
			}));
			add(buttons, BorderLayout.SOUTH);
		}
	}

	private static JButton X_button(String text, ActionListener listener) {
		final JButton b = new JButton(text);
		b.addActionListener(listener);
		return b;
	}

	private void X_fireChanged() {
		// The old and new values differ, so PropertyChangeSupport fires on every call; listeners
		// learn only that something changed, not what.
		firePropertyChange(CHANGED_PROPERTY, false, true);
	}

	public void setProperties(MessageProperty[] properties) {
		m_model.setProperties(properties);
	}

	public PropertiesTableModel getModel() {
		return m_model;
	}
}
