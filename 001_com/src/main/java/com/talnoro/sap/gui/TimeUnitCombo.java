/*
 * Combo box offering the given TimeUnit values, each shown with a localized label chosen per enum
 * constant, and keeping a selection value that an action listener updates; the first constructor
 * argument is both the initial selection and the initial stored value.
 */
package com.talnoro.sap.gui;

import com.talnoro.sap.nls.GHMessages;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.TimeUnit;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

public class TimeUnitCombo extends JComboBox {

	/**
	 * Starts as the first constructor argument and is overwritten with the current selection on
	 * every action event.
	 */
	private TimeUnit previous;
	
	public TimeUnitCombo(final TimeUnit... timeUnits) {
		super(timeUnits);
		// At least one unit must be passed; an empty array throws ArrayIndexOutOfBoundsException
		// here.
		previous = timeUnits[0];
		setRenderer(new DefaultListCellRenderer() {

			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				// The superclass call sets colours, border and the text from the value's toString
				// first; only the text is then replaced with the localized label.
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if(value != null) {
					TimeUnit timeUnit = (TimeUnit)value;
					String text = null;
					switch(timeUnit) {
					case NANOSECONDS:
						text = GHMessages.TimeUnitCombo_nanoseconds;
						break;
					case MICROSECONDS:
						text = GHMessages.TimeUnitCombo_microseconds;							
						break;
					case MILLISECONDS:
						text = GHMessages.TimeUnitCombo_milliseconds;
						break;
					case SECONDS:
						text = GHMessages.TimeUnitCombo_seconds;
						break;
					case MINUTES:
						text = GHMessages.TimeUnitCombo_minutes;
						break;
					case HOURS:
						text = GHMessages.TimeUnitCombo_hours;
						break;
					case DAYS:
						text = GHMessages.TimeUnitCombo_days;
						break;
					}
					setText(text);
				}
				return this;
			}			
		});
		
		addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				previous = getSelectedTimeUnit();				
			}
		});
	}
	
	public TimeUnit getSelectedTimeUnit() {
		return (TimeUnit)getSelectedItem();
	}
	
	public TimeUnit getPreviousSelection() {
		return previous;
	}
}
