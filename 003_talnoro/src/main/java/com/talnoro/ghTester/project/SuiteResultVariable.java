/*
 * Renders the suite outcome as SUITE/RESULT, one of two localized strings, by calling
 * SuitePassedVariable.hasPassed so that both variables always agree; a missing job or a null state
 * gives the passed string.
 */
package com.talnoro.ghTester.project;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.testsuite.SuiteJob;
import com.talnoro.tags.system.SystemVariable;

public class SuiteResultVariable extends SystemVariable {
	public static final String ID = "SUITE/RESULT";
	
	private static final String PASSED_STRING = GHMessages.SuiteResultVariable_passed;
	
	private static final String FAILED_STRING = GHMessages.SuiteResultVariable_failed;
	
	private SuiteJob m_suiteJob;

	public SuiteResultVariable() {
		super(ID, GHMessages.SuiteResultVariable_runningASuite);
	}

	@Override
	public String getValue() {
		return SuitePassedVariable.hasPassed(m_suiteJob) ? 
				PASSED_STRING : 
				FAILED_STRING;
	}
	
	public void setSuiteJob(SuiteJob suiteJob) {
		this.m_suiteJob = suiteJob;
	}
}
