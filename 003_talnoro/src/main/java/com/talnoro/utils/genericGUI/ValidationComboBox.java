package com.talnoro.utils.genericGUI;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.border.Border;

/**
 * A combo box that its validator checks at each change of selection: while the selection is not
 * valid it has a red border and shows the error tool tip the validator set.
 */
public class ValidationComboBox extends JComboBox<Object> {

	private static final long serialVersionUID = 1L;

	private final Border m_normalBorder;
	private Validator m_validator;
	private String m_errorTooltip;

	public ValidationComboBox() {
		m_normalBorder = getBorder();
		addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				validateSelection();
			}
		});
	}

	public void setValidator(Validator validator) {
		m_validator = validator;
		validateSelection();
	}

	/**
	 * @param tooltip shown while the selection is not valid.
	 */
	public void setErrorTooltip(String tooltip) {
		m_errorTooltip = tooltip;
	}

	/**
	 * @return whether the selection is valid; with no validator, it is.
	 */
	public boolean validateSelection() {
		m_errorTooltip = null;
		boolean valid = m_validator == null || m_validator.isValid();
		setBorder(valid ? m_normalBorder : BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.RED), m_normalBorder));
		setToolTipText(valid ? null : m_errorTooltip);
		return valid;
	}
}
