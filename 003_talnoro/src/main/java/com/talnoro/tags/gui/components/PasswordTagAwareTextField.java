/*
 * Wraps a JPasswordField in a panel that serves as a GHTextComponent and adds a tag menu popup.
 * After each document change, the field is unmasked only when the whole text is one tag reference
 * and the panel reports that tag as existing. Text reads and writes go straight to the inner
 * field.
 */
package com.talnoro.tags.gui.components;

import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagUtils;
import com.talnoro.utils.genericGUI.GHTextComponent;
import com.talnoro.utils.genericGUI.PasswordWithTagAwarePanel;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * A password field that also takes a tag reference: while the text is a reference to an existing
 * tag it is shown in clear, otherwise it is masked.
 */
public class PasswordTagAwareTextField extends javax.swing.JPanel implements GHTextComponent {

	private static final long serialVersionUID = 1L;

	private final JPasswordField m_field = new JPasswordField();
	/**
	 * Saved at construction so masking can be restored after the echo character has been cleared.
	 */
	private final char m_echo = m_field.getEchoChar();

	public PasswordTagAwareTextField(final TagDataStore store, final PasswordWithTagAwarePanel panel) {
		super(new BorderLayout());
		add(m_field, BorderLayout.CENTER);
		TagAwareTextField.installPopup(m_field, () -> TagAwareTextField.createMenu(m_field, new TagMenu(store, null), null));
		m_field.getDocument().addDocumentListener(new DocumentListener() {
			private void update() {
				final String text = new String(m_field.getPassword());
				final boolean tag = TagUtils.isOnlyTag(text) && panel.isExistingTag(TagUtils.getOnlyTagName(text));
				// An echo character of zero makes JPasswordField show the text in clear. For
				// example, "%%pw%%" with an existing tag pw shows plainly, while "%%pw%% x" stays
				// masked.
				m_field.setEchoChar(tag ? (char) 0 : m_echo);
			}

			@Override
			public void insertUpdate(final DocumentEvent e) {
				update();
			}

			@Override
			public void removeUpdate(final DocumentEvent e) {
				update();
			}

			@Override
			public void changedUpdate(final DocumentEvent e) {
				update();
			}
		});
	}

	@Override
	public JComponent asComponent() {
		return this;
	}

	@Override
	public String getText() {
		// Builds a String from the password characters, so a tag reference comes back exactly as
		// typed.
		return new String(m_field.getPassword());
	}

	@Override
	public void setText(final String text) {
		m_field.setText(text);
	}

	@Override
	public Document getDocument() {
		return m_field.getDocument();
	}

	@Override
	public JTextComponent getTextComponent() {
		return m_field;
	}
}
