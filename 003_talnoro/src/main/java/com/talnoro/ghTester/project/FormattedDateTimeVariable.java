/*
 * Supplies a date-time variable whose pattern comes from the formatter settings given at
 * construction.
 */
package com.talnoro.ghTester.project;

import com.talnoro.tags.system.DateTimeVariable;
import com.talnoro.utils.datetime.DateTimeFormatterSettings;

public class FormattedDateTimeVariable extends DateTimeVariable{

	private final DateTimeFormatterSettings  m_settings;

	public FormattedDateTimeVariable(DateTimeFormatterSettings settings){
		m_settings = settings;
	}

	@Override
	public String getDatePattern() {
		// Reads the date-time format from the settings on each call rather than storing it at
		// construction.
		return  m_settings.getDateTimeFormat();
	}

}
