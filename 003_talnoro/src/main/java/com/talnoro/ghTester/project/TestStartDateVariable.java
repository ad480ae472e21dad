/*
 * Renders the date held by AbstractFormattedDateVariable, as a date only, under TEST/START_DATE.
 * It uses the date format taken from the settings passed to the constructor, fetched afresh on
 * each getValue call.
 */
package com.talnoro.ghTester.project;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.datetime.DateTimeFormatterSettings;

import java.text.DateFormat;

public class TestStartDateVariable extends AbstractFormattedDateVariable {
    public static final String ID = "TEST/START_DATE";

    public TestStartDateVariable(final DateTimeFormatterSettings settings) {
        super(ID, GHMessages.TestStartDateVariable_variableContainsStartData, settings);
    }

    @Override
    public String getValue() {
        final DateFormat formatter  = DateTimeFormatterSettings.getDateFormat(getSettings());
        return formatter.format(getDate());
    }
}
