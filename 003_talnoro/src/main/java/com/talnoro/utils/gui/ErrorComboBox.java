package com.talnoro.utils.gui;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.border.Border;

/**
 * A combo box that shows a red border, and an error tool tip, while its selection is invalid, as
 * {@link ErrorTextField} does for text. Implement {@code isValid} and the tool tips.
 */
public abstract class ErrorComboBox<T> extends JComboBox<T> {

	private static final long serialVersionUID = 1L;

	private final List<ErrorWidgetListener> m_listeners = new ArrayList<ErrorWidgetListener>();
	private Border m_normalBorder;
	private boolean m_isInErrorState = false;

	public ErrorComboBox() {
		m_normalBorder = getBorder();
		addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				X_setValidity();
			}
		});
		X_setValidity();
	}

	@SuppressWarnings("unchecked")
	private void X_setValidity() {
		boolean valid = !isEnabled() || isValid((T) getSelectedItem());
		if (valid) {
			setBorder(m_normalBorder);
			setToolTipText(getValidToolTipText());
		} else {
			setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.RED), m_normalBorder));
			setToolTipText(getErrorToolTipText((T) getSelectedItem()));
		}
		if (m_isInErrorState == valid) {
			m_isInErrorState = !valid;
			for (ErrorWidgetListener l : m_listeners) {
				l.errorStateChange(m_isInErrorState);
			}
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		X_setValidity();
	}

	public boolean inErrorState() {
		return m_isInErrorState;
	}

	public void addListener(ErrorWidgetListener l) {
		if (!m_listeners.contains(l)) {
			m_listeners.add(l);
		}
	}

	public void removeListener(ErrorWidgetListener l) {
		m_listeners.remove(l);
	}

	protected abstract boolean isValid(T selection);

	/** @return the tool tip while the selection is valid; null for none. */
	protected abstract String getValidToolTipText();

	protected abstract String getErrorToolTipText(T selection);
}
