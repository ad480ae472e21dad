/*
 * Renders the test outcome as TEST/RESULT, one of two localized strings, by calling
 * TestPassedVariable.hasPassed so that both variables agree; with no task set it gives the passed
 * string.
 */
package com.talnoro.ghTester.project;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.tags.system.SystemVariable;

public class TestResultVariable extends SystemVariable {
	private static final String PASSED_STRING = GHMessages.TestResultVariable_passed;

	private static final String FAILED_STRING = GHMessages.TestResultVariable_failed;

	public static final String ID = "TEST/RESULT";

	private TestTask m_task;

	public TestResultVariable() {
		super(ID, GHMessages.TestResultVariable_runningATest);
	}

	@Override
	public String getValue() {
		return TestPassedVariable.hasPassed(m_task) ? PASSED_STRING : FAILED_STRING;
	}

	public void setTestTask(TestTask testTask) {
		m_task = testTask;
	}
}
