/*
 * System variable "TEST/ITERATION/START_TIME" that formats the stored instant, or the first-read
 * time, with the time format from its settings.
 */
package com.talnoro.ghTester.project;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.datetime.DateTimeFormatterSettings;

import java.text.DateFormat;

public class IterationStartTimeVariable extends AbstractFormattedDateVariable
{
	public static final String ID = "TEST/ITERATION/START_TIME"; //$NON-NLS-1$

	public IterationStartTimeVariable(DateTimeFormatterSettings settings)
	{
		super(ID, GHMessages.IterationStartTimeVariable_variableContainsStartTime, settings);
	}

	@Override
	public String getValue()
	{
		// Same approach as the start-date variable, but using the time format, so only the time
		// part of the instant is rendered.
		DateFormat formatter = DateTimeFormatterSettings.getTimeFormat(getSettings());
		return formatter.format(getDate());
	}
}
