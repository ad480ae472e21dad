/*
 * System variable TEST/ERRORS that keeps a bounded list of error messages taken from console
 * events, oldest first.
 */
package com.talnoro.ghTester.project;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.system.console.ConsoleCategory;
import com.talnoro.tags.system.SystemVariable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TestErrorListVariable extends SystemVariable {

	public static final String ID = "TEST/ERRORS";
	
	// by default, store the last 100 errors.
	private static final int ERROR_LIST_LIMIT_DEFAULT = 100;

	private static final int FIRST = 0;

	private final List<String> errors = Collections.synchronizedList(new ArrayList<String>());

	public TestErrorListVariable() {
		super(ID, GHMessages.TestErrorListVariable_errorTextFromConsole);
	}

	@Override
	public List<String> getValue() {
		// Returns the live synchronized list, so callers that iterate over it must hold its lock.
		return errors;
	}

	public void clear() {
		errors.clear();
	}
	
	public void addErrors(final ConsoleEvent consoleEvent) {
		// The lock spans the check, remove and add together, so concurrent callers cannot push the
		// list past the limit.
		synchronized (errors) {
			if (consoleEvent.getCategory() == ConsoleCategory.ERROR) {
				// At 100 entries the oldest is removed before adding, so the 101st error drops the
				// first.
				if (errors.size() == ERROR_LIST_LIMIT_DEFAULT) {
					errors.remove(FIRST);
				}
				errors.add(consoleEvent.getMessage());
			}
		}
	}

}
