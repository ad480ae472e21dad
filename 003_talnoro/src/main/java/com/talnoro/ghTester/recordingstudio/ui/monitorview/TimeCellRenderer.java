package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.utils.datetime.UiDateTimeFormatterSettings;

import java.util.Date;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows an event's time (milliseconds since the epoch) as a date and time to the millisecond, in
 * the user's format.
 */
public class TimeCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	protected void setValue(Object value) {
		if (value instanceof Number) {
			setText(UiDateTimeFormatterSettings.getInstance().getDateTimeMillisecondFormat().format(new Date(((Number) value).longValue())));
		} else if (value instanceof Date) {
			setText(UiDateTimeFormatterSettings.getInstance().getDateTimeMillisecondFormat().format(value));
		} else {
			super.setValue(value);
		}
	}
}
