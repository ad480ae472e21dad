/*
 * System variable "TEST/ITERATION/START_DATE" that formats the stored instant, or the first-read
 * time, with the date format from its settings.
 */
package com.talnoro.ghTester.project;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.datetime.DateTimeFormatterSettings;

import java.text.DateFormat;

public class IterationStartDateVariable extends AbstractFormattedDateVariable
{
	public static final String ID = "TEST/ITERATION/START_DATE"; //$NON-NLS-1$

	public IterationStartDateVariable(DateTimeFormatterSettings settings)
	{
		super(ID, GHMessages.IterationStartDateVariable_variableContainsStartDate, settings);
	}

	@Override
	public String getValue()
	{
		// The formatter is obtained from the settings on every call, then applied to the instant
		// held by the base class.
		DateFormat formatter = DateTimeFormatterSettings.getDateFormat(getSettings());
		return formatter.format(getDate());
	}
}
