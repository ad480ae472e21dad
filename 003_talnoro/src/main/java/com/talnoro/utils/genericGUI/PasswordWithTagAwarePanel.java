package com.talnoro.utils.genericGUI;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

import com.talnoro.lang.ProviderWithParam;

/**
 * Holds a password field that may instead name a tag that holds the password. The field comes
 * from the provider (asked for a password field of this panel); the validator tells which tag
 * names exist.
 */
public class PasswordWithTagAwarePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/** Tells whether a tag exists. */
	public interface TagNameValidator {
		boolean tagExists(String tagName);
	}

	private final GHTextComponent m_field;
	private final TagNameValidator m_validator;

	public PasswordWithTagAwarePanel(ProviderWithParam<GHTextComponent> provider, TagNameValidator validator) {
		super(new BorderLayout());
		m_validator = validator;
		m_field = provider.get(true, this);
		add(m_field.asComponent(), BorderLayout.CENTER);
	}

	/**
	 * @return the text component that holds the password, or the tag reference.
	 */
	public JTextComponent getPasswordField() {
		return m_field.getTextComponent();
	}

	public char[] getPassword() {
		return m_field.getText().toCharArray();
	}

	/**
	 * @return whether a tag of that name exists, so that the field's text can refer to it.
	 */
	public boolean isExistingTag(String tagName) {
		return m_validator.tagExists(tagName);
	}
}
