/*
 * Lets the user pick one instant through two spinners that share a single date model: one shows
 * the date and the other the time of day. A change made in either field therefore shows in both
 * and in getCalendar. Each spinner turns its change events into action events for its own
 * listeners, and setEnabled passes the state down to both fields.
 */
package com.talnoro.utils.genericGUI.DateTimeChooser;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A date and a time of day, each chosen in its own field; together they make one instant.
 */
public class DateTimeChooser extends JPanel {

	private static final long serialVersionUID = 1L;

	/** One of the two fields; its listeners hear each change of value. */
	public static class Field extends JSpinner {
		private static final long serialVersionUID = 1L;

		private final List<ActionListener> m_listeners = new CopyOnWriteArrayList<ActionListener>();

		Field(SpinnerDateModel model, String pattern) {
			super(model);
			setEditor(new JSpinner.DateEditor(this, pattern));
			addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// The Field itself is the source, so one listener can tell the date field from
					// the time field.
					ActionEvent ae = new ActionEvent(Field.this, ActionEvent.ACTION_PERFORMED, "changed");
					for (ActionListener l : m_listeners) {
						l.actionPerformed(ae);
					}
				}
			});
		}

		public void addListener(ActionListener listener) {
			m_listeners.add(listener);
		}

		public void removeListener(ActionListener listener) {
			m_listeners.remove(listener);
		}
	}

	private final SpinnerDateModel m_model;
	private final Field m_date;
	private final Field m_time;

	public DateTimeChooser() {
		this(Calendar.getInstance());
	}

	public DateTimeChooser(Calendar initial) {
		super(new FlowLayout(FlowLayout.LEADING, 3, 0));
		// Null bounds leave the value unlimited in both directions; MINUTE is the calendar field
		// the model steps by.
		m_model = new SpinnerDateModel(initial.getTime(), null, null, Calendar.MINUTE);
		// Both fields wrap the same model, so each shows the whole instant, formatted to its own
		// pattern.
		m_date = new Field(m_model, "yyyy-MM-dd");
		m_time = new Field(m_model, "HH:mm:ss");
		add(m_date);
		add(m_time);
	}

	public Field getDateChooser() {
		return m_date;
	}

	public Field getTimeChooser() {
		return m_time;
	}

	/**
	 * @return a new calendar at the chosen date and time.
	 */
	public Calendar getCalendar() {
		// A fresh calendar is made on each call, so changes to it do not reach the chooser.
		Calendar c = Calendar.getInstance();
		c.setTime((Date) m_model.getValue());
		return c;
	}

	public void setCalendar(Calendar calendar) {
		// Setting the shared model updates both fields, and each field then fires its own
		// listeners.
		m_model.setValue(calendar.getTime());
	}

	@Override
	public void setEnabled(boolean enabled) {
		// A panel does not pass its enabled state to its children, so each field is set as well.
		super.setEnabled(enabled);
		m_date.setEnabled(enabled);
		m_time.setEnabled(enabled);
	}
}
