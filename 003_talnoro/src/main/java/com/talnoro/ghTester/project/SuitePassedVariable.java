/*
 * Exposes whether the current suite run passed, as the system variable SUITE/PASSED, by reading
 * the state of the job given to setSuiteJob; SuiteResultVariable reuses the same pass rule.
 */
package com.talnoro.ghTester.project;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.ghTester.runtime.testsuite.SuiteJob;
import com.talnoro.tags.system.SystemVariable;

public class SuitePassedVariable extends SystemVariable {
	public static final String ID = "SUITE/PASSED";
	
	private SuiteJob m_suiteJob;

	/**
	 * A missing job counts as passed, and so does a job whose state is still null; otherwise only
	 * SUCCESSFUL passes.
	 */
	static boolean hasPassed(SuiteJob suiteJob) {
		if (suiteJob == null) {
			return true;
		}

		JobState state = suiteJob.getState();
		return state == JobState.SUCCESSFUL || (state == null);
	}
	
	public SuitePassedVariable() {
		super(ID, GHMessages.SuitePassedVariable_runningASuite);
	}

	@Override
	public Object getValue() {
		return hasPassed(m_suiteJob);
	}

	public void setSuiteJob(SuiteJob suiteJob) {
		this.m_suiteJob = suiteJob;
	}
}
