package com.talnoro.utils.genericGUI.textfieldvalidation;

import java.util.Optional;

import javax.swing.JButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import com.talnoro.utils.genericGUI.GeneralGUIUtils;

/**
 * Checks a text field at each edit: the OK button is enabled only while the text is acceptable,
 * and the field shows an error border with the reason as its tool tip while it is not.
 */
public class FileNameValidationListener implements DocumentListener {

	private final JTextComponent m_field;
	private final OKStrategy m_strategy;
	private final JButton m_okButton;

	public FileNameValidationListener(JTextComponent field, OKStrategy strategy, JButton okButton) {
		m_field = field;
		m_strategy = strategy;
		m_okButton = okButton;
	}

	public void insertUpdate(DocumentEvent e) {
		validate();
	}

	public void removeUpdate(DocumentEvent e) {
		validate();
	}

	public void changedUpdate(DocumentEvent e) {
		validate();
	}

	/**
	 * @return whether the text is acceptable.
	 */
	public boolean validate() {
		Optional<String> error = m_strategy.isValid(m_field.getText());
		if (m_okButton != null) {
			m_okButton.setEnabled(!error.isPresent());
		}
		if (error.isPresent()) {
			GeneralGUIUtils.setErrorBorder(m_field);
		} else {
			GeneralGUIUtils.setNonErrorBorder(m_field);
		}
		m_field.setToolTipText(error.orElse(null));
		return !error.isPresent();
	}
}
