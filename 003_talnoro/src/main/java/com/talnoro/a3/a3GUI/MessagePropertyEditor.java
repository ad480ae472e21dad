package com.talnoro.a3.a3GUI;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JComponent;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.genericGUI.GHTextComponent;

/**
 * A dialog that edits the name and value of a message property in place. Subclasses give the
 * dialog's title and the value's label.
 */
public class MessagePropertyEditor {

	/**
	 * @param row the property's row, for the title of an existing property
	 * @param isNew whether the property is being added
	 * @param tagSupport gives tag-aware fields, or null for plain ones
	 * @return {@link JOptionPane#OK_OPTION} (0) when the user confirmed; the property then holds
	 *         the new name and value
	 */
	public int showEditor(Component parent, MessageProperty property, int row, boolean isNew, TagSupport tagSupport) {
		final JTextField name = new JTextField(property.getName(), 20);
		final GHTextComponent value = tagSupport == null ? new PlainText() : tagSupport.createTagAwareTextField();
		value.setText(property.getValue());
		final JPanel panel = new JPanel(new GridBagLayout());
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;
		c.gridy = 0;
		panel.add(new JLabel(getNameLabel()), c);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		panel.add(name, c);
		c.gridy = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		panel.add(new JLabel(getValuelLabel()), c);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		panel.add(value.asComponent(), c);
		final int option = JOptionPane.showConfirmDialog(parent, panel, getEditorTitle(), JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE);
		if (option == JOptionPane.OK_OPTION) {
			property.setName(name.getText());
			property.setValue(value.getText());
		}
		return option;
	}

	protected String getEditorTitle() {
		return "Property";
	}

	protected String getNameLabel() {
		return "Name";
	}

	protected String getValuelLabel() {
		return "Value";
	}

	/** A plain field, where no tags are offered. */
	private static final class PlainText implements GHTextComponent {
		private final JTextField m_field = new JTextField(20);

		public JComponent asComponent() {
			return m_field;
		}

		public String getText() {
			return m_field.getText();
		}

		public void setText(String text) {
			m_field.setText(text);
		}

		public Document getDocument() {
			return m_field.getDocument();
		}

		public JTextComponent getTextComponent() {
			return m_field;
		}
	}
}
