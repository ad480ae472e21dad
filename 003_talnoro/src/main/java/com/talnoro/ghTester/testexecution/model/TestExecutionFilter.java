package com.talnoro.ghTester.testexecution.model;

import com.talnoro.ghTester.gui.TestNode;

import java.util.HashSet;
import java.util.Set;

/**
 * an implementation of ExecutionFilter for test cases
 *
 */
public class TestExecutionFilter implements ExecutionFilter {
	/** the IDs of the selected actions */
	private final Set<String> actionIds;

	/**
	 * create a new filter
	 * @param selectedTestCases list of the selected test cases
	 */
	public TestExecutionFilter(TestNode[] selectedTestCases) {
		super();
		// A null array throws here; an empty one gives an empty filter.
		actionIds = new HashSet<String>(selectedTestCases.length);
		for (TestNode t : selectedTestCases) {
			// Tests sharing a resource ID collapse into one entry.
			actionIds.add(t.getResource().getID());
		}
	}
}
