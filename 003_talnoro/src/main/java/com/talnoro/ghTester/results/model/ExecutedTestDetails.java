package com.talnoro.ghTester.results.model;

import com.talnoro.ghTester.runtime.jobs.JobState;

/**
 * A test run; its URI resolves to the test's execution data.
 */
public class ExecutedTestDetails extends ExecutedBaseDetails {

	static final String ICON = "com/talnoro/ghTester/images/testsmall.gif"; //$NON-NLS-1$

	ExecutedTestDetails(AbstractExecutedResourceDetails parent, Object executionId, String name, Long startTime, Long endTime, Integer totalIterations,
			String failedIterations, Integer failedIterationCount, JobState status, String resourceId, NotesProperty notes, String environment) {
		super(parent, executionId, name, startTime, endTime, totalIterations, failedIterations, failedIterationCount, status, resourceId, notes, environment);
	}

	@Override
	protected String getUriScheme() {
		return "test-execution-data"; //$NON-NLS-1$ ResultsReader.TEST_EXECUTION_DATA
	}

	@Override
	public String getIcon() {
		return ICON;
	}
}
