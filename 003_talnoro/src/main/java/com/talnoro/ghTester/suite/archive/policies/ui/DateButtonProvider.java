/*
 * Wraps the superclass radio button and a date picker in one panel, with the button on the west
 * and the picker in the centre. The picker shows a today button but no none button, has a
 * read-only text field, and uses DatePickerVetoPolicy to reject past days and empty dates.
 * setEnabled toggles the button and the picker together, and the listener passed in receives the
 * picker's action events.
 */
package com.talnoro.ghTester.suite.archive.policies.ui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.datetime.UiDateTimeFormatterSettings;
import com.talnoro.utils.genericGUI.JRadioButtonProvider;
import com.michaelbaranov.microba.calendar.DatePicker;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class DateButtonProvider extends JRadioButtonProvider {

	private final DatePicker m_chooser;
	private final JPanel m_component;

	public DateButtonProvider(Project project, String name, Date selectedDate, ActionListener listener) {
		super(name);
		m_component = new JPanel(new BorderLayout());
		m_component.add(getButton(), BorderLayout.WEST);
		m_chooser = new DatePicker();
		m_chooser.setDateFormat(UiDateTimeFormatterSettings.getInstance().getJSEDateFormat(DateFormat.MEDIUM));
		m_chooser.setShowTodayButton(true);
	    m_chooser.setShowNoneButton(false);
	    m_chooser.setFieldEditable(false);
	    if (selectedDate != null) {
	    	try {
				// The veto policy is installed only further down, so this initial date is not
				// checked against the past-day rule, and a veto here is ignored silently, unlike
				// in setDate.
				m_chooser.setDate(selectedDate);
			} catch (PropertyVetoException e) {
			}
	    }
	    // Registered after the initial setDate, so setting that date does not reach the listener.
	    m_chooser.addActionListener(listener);

	    m_chooser.setVetoPolicy(new DatePickerVetoPolicy());
		m_component.add(m_chooser, BorderLayout.CENTER);
	}

	public JComponent getComponent() {
		return m_component;
	}

	public Date getDate() {
		return m_chooser.getDate();
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		super.setEnabled(isEnabled);
		m_chooser.setEnabled(isEnabled);
	}

	public void setDate(Date policyDate) {
		// A null date is ignored rather than clearing the picker, and a vetoed date shows an error
		// dialog over the picker.
		if (policyDate != null) {
			try {
				m_chooser.setDate(policyDate);
			} catch (PropertyVetoException e) {
				JOptionPane.showMessageDialog(m_chooser, GHMessages.DateButtonProvider_invalidDateInfo,
						GHMessages.DateButtonProvider_invalidDate, JOptionPane.ERROR_MESSAGE);
			}
		}
	}
}
