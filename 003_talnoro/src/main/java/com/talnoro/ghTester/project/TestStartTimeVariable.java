/*
 * Counterpart of TestStartDateVariable for TEST/START_TIME: it renders the base class's date with
 * the time format from the constructor's settings, fetched afresh on every getValue call.
 */
package com.talnoro.ghTester.project;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.datetime.DateTimeFormatterSettings;

import java.text.DateFormat;

public class TestStartTimeVariable extends AbstractFormattedDateVariable {
	public static final String ID = "TEST/START_TIME";
	
	public TestStartTimeVariable(final DateTimeFormatterSettings settings) {
		super(ID, GHMessages.TestStartTimeVariable_variableContainStartTime, settings);
	}

	@Override
	public String getValue() {
        final DateFormat formatter  = DateTimeFormatterSettings.getTimeFormat(getSettings());
		return formatter.format(getDate());
	}
}
