package com.talnoro.ghTester.gui.testrun;

import com.talnoro.utils.datetime.UiDateTimeFormatterSettings;

import java.text.Format;
import java.util.Date;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a date (a Date, or milliseconds since the epoch) in the user's date and time format of the
 * given DateFormat style; 0 or less shows blank, as a time not yet set.
 */
public class DateTableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	private final Format m_format;

	/**
	 * @param style a DateFormat style, such as DateFormat.LONG
	 */
	public DateTableCellRenderer(int style) {
		m_format = UiDateTimeFormatterSettings.getInstance().getDateTimeFormat(style);
	}

	@Override
	protected void setValue(Object value) {
		if (value instanceof Number) {
			long millis = ((Number) value).longValue();
			setText(millis <= 0 ? "" : m_format.format(new Date(millis))); //$NON-NLS-1$
		} else if (value instanceof Date) {
			setText(m_format.format(value));
		} else {
			super.setValue(value);
		}
	}
}
