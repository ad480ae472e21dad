package com.talnoro.ghTester.results.model;

/**
 * The root of a test cycle's results: it holds the cycle's scenario run, under which the suites
 * and tests run in the cycle are placed.
 */
public class ExecutedTestCycleDetails extends ExecutedSuiteDetails {

	static final String ICON = "com/talnoro/ghTester/images/TestRun.png"; //$NON-NLS-1$

	public ExecutedTestCycleDetails(String name, String resourceId) {
		super(null, name, resourceId, null, null, null);
	}

	@Override
	public String getIcon() {
		return ICON;
	}
}
