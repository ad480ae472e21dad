/*
 * Adds a document listener to the combo box editor's text field. On every insert, removal or
 * attribute change it re-checks the whole text. It paints the text red when SimpleDateFormat
 * rejects it, and otherwise back in the color the field had at construction.
 */
package com.talnoro.utils.datetime;

import java.awt.Color;
import java.text.SimpleDateFormat;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * A combo box editor for a date pattern: the text turns red while it is no valid
 * SimpleDateFormat pattern.
 */
public class ValidDateFormatEditor extends BasicComboBoxEditor {

	public ValidDateFormatEditor() {
		final JTextField field = (JTextField) getEditorComponent();
		final Color normal = field.getForeground();
		field.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(final DocumentEvent e) {
				check();
			}

			@Override
			public void removeUpdate(final DocumentEvent e) {
				check();
			}

			@Override
			public void changedUpdate(final DocumentEvent e) {
				check();
			}

			private void check() {
				field.setForeground(isValid(field.getText()) ? normal : Color.RED);
			}
		});
	}

	/**
	 * A pattern counts as valid as long as the SimpleDateFormat constructor accepts it without an
	 * IllegalArgumentException.
	 */
	static boolean isValid(final String pattern) {
		try {
			new SimpleDateFormat(pattern);
			return true;
		} catch (final IllegalArgumentException e) {
			return false;
		}
	}
}
