/*
 * Radio button tied to one value of one LoggingCategory. It is enabled only while the category's
 * mask allows that value, turns on when the category's level equals it, and pushes its value into
 * the category when selected. Events run both ways, since the button listens to the category and
 * its change listener calls setLoggingValue, which fires back to the button.
 */
package com.talnoro.ghTester.gui.resourceviewer.runprofileeditor;

import com.talnoro.ghTester.gui.IterateActionParameter;

import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class LoggingCategoryRadioButton extends JRadioButton implements
		LoggingCategoryListener {
	private LoggingCategory m_loggingCategory;
	/** Stores the value which corresponds to this radio button */
	private int m_logValue;
	private ChangeListener m_listener;

	public LoggingCategoryRadioButton() {
		super();
		X_addChangeListener();
	}

	/**
	 * The category is attached before the change listener, so the first setSelected does not write
	 * the value back into the category.
	 */
	public LoggingCategoryRadioButton(LoggingCategory category, int value,
			ButtonGroup group, ItemListener listener) {
		super();
		setLoggingCategory(category, value);
		this.addItemListener(listener);
		this.setActionCommand(IterateActionParameter.logValueToString(value));
		X_addChangeListener();
		group.add(this);
	}

	public void categoryChanged(LoggingCategoryEvent event) {
		LoggingCategory cat = (LoggingCategory) event.getSource();
		if (cat == m_loggingCategory) {
			// Same category: recompute the enabled state without touching the listener list.
			this.setEnabled(cat.supportsValue(m_logValue));
			if (this.isEnabled() && (m_logValue == cat.getLoggingValue()))
				this.setSelected(true);
			return;
		}
		m_loggingCategory.removeLoggingCategoryListener(this);
		setLoggingCategory(cat, m_logValue);
	}

	public void setLoggingCategory(LoggingCategory loggingCategory, int logValue) {
		m_loggingCategory = loggingCategory;
		m_loggingCategory.addLoggingCategoryListener(this);
		m_logValue = logValue;
		this.setEnabled(m_loggingCategory.supportsValue(m_logValue));
		if (this.isEnabled()
				&& (m_logValue == m_loggingCategory.getLoggingValue()))
			this.setSelected(true);
	}

	private void X_addChangeListener() {
		if (m_listener == null) {
			m_listener = new ChangeListener() {
				// Swing calls this on every button-model change, such as arming or rollover, so a
				// selected button re-sends its value, and the category notifies its listeners,
				// each time.
				public void stateChanged(ChangeEvent e) {
					if (isSelected() && m_loggingCategory != null) {
						m_loggingCategory.setLoggingValue(m_logValue);
					}
				}
			};
			this.addChangeListener(m_listener);
		}
	}
}
