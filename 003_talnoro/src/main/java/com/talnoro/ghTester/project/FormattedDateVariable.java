/*
 * Supplies a date variable whose pattern comes from the formatter settings given at construction.
 */
package com.talnoro.ghTester.project;

import com.talnoro.tags.system.DateVariable;
import com.talnoro.utils.datetime.DateTimeFormatterSettings;

public class FormattedDateVariable extends DateVariable {

	private final DateTimeFormatterSettings  m_settings;

	public FormattedDateVariable(DateTimeFormatterSettings settings) {
		this.m_settings = settings;
	}

	@Override
	protected String getDatePattern() {
		// Uses the settings' date-only format, where the date-time variable above uses
		// getDateTimeFormat.
		return  m_settings.getDateFormat();
	}
}
