/*
 * System variable TEST/LATEST_ERROR that holds only the message of the most recent console error,
 * starting as an empty string.
 */
package com.talnoro.ghTester.project;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.system.console.ConsoleCategory;
import com.talnoro.tags.system.SystemVariable;

public class TestLatestErrorVariable extends SystemVariable {

	public static final String ID = "TEST/LATEST_ERROR";
	
	private String error = new String();

	public TestLatestErrorVariable() {
		super(ID, GHMessages.TestLatestErrorVariable_errorTextFromConsole);
	}

	@Override
	public String getValue() {
		return error;
	}

	public void updateLatestError(final ConsoleEvent consoleEvent) {
		// Events of other categories leave the previous message in place.
		if (consoleEvent.getCategory() == ConsoleCategory.ERROR) {
			error = consoleEvent.getMessage();
		}
	}

}
