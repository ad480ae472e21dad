package com.talnoro.jdbc.gui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * Layout and change notification shared by the connection pool panels.
 */
abstract class PanelSupport extends JPanel {

	private static final long serialVersionUID = 1L;

	/** the property fired whenever the user edits a value */
	static final String CONTENT_EDITED = "contentEdited";

	private int m_row;

	PanelSupport() {
		super(new GridBagLayout());
	}

	/**
	 * Adds a labelled row.
	 */
	void addRow(String label, Component field) {
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;
		c.gridy = m_row;
		if (label != null) {
			add(new JLabel(label), c);
		}
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		add(field, c);
		m_row++;
	}

	/**
	 * Fires {@link #CONTENT_EDITED}.
	 */
	void edited() {
		firePropertyChange(CONTENT_EDITED, false, true);
	}

	/**
	 * Fires {@link #CONTENT_EDITED} whenever the document changes.
	 */
	void watch(Document document) {
		document.addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				edited();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				edited();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				edited();
			}
		});
	}
}
