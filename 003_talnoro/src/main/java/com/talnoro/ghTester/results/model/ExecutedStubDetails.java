package com.talnoro.ghTester.results.model;

import com.talnoro.ghTester.runtime.jobs.JobState;

/**
 * A stub run; its URI resolves to the stub's execution data.
 */
public class ExecutedStubDetails extends ExecutedBaseDetails {

	static final String ICON = "com/talnoro/ghTester/images/stub.png"; //$NON-NLS-1$

	ExecutedStubDetails(AbstractExecutedResourceDetails parent, Object executionId, String name, Long startTime, Long endTime, Integer totalIterations,
			String failedIterations, Integer failedIterationCount, JobState status, String resourceId, NotesProperty notes) {
		super(parent, executionId, name, startTime, endTime, totalIterations, failedIterations, failedIterationCount, status, resourceId, notes, null);
	}

	@Override
	protected String getUriScheme() {
		return "stub-execution-data"; //$NON-NLS-1$ ResultsReader.STUB_EXECUTION_DATA
	}

	@Override
	public String getIcon() {
		return ICON;
	}
}
