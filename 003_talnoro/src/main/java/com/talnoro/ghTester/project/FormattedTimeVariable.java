/*
 * Supplies a time variable whose pattern comes from the formatter settings given at construction.
 */
package com.talnoro.ghTester.project;

import com.talnoro.tags.system.TimeVariable;
import com.talnoro.utils.datetime.DateTimeFormatterSettings;

public class FormattedTimeVariable extends TimeVariable {

	private final DateTimeFormatterSettings  m_settings;

	public FormattedTimeVariable(DateTimeFormatterSettings settings) {
		this.m_settings = settings;
	}

	@Override
	protected String getTimePattern() {
		// Uses the settings' time-only format and reads it on each call rather than storing it.
		return m_settings.getTimeFormat();
	}

}
