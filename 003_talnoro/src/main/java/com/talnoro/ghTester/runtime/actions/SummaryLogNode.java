/*
 * Holds the summary figures of a run and writes them, with several other counts and flags, as
 * string attributes on a given log node, which it wraps rather than extends. The constructor does
 * all the work; afterwards the object is read-only through its getters.
 */
package com.talnoro.ghTester.runtime.actions;

import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;

/**
 * Very basic POJO holding summary values. It encapsulates the associated log node rather than extending it.
 */
public class SummaryLogNode {

	private final JobState overallStatus;
	private final int iterationCount;
	private final int failedCount;
	private final String failedIterations;
	private final DefaultLogNode logNode;

	/**
	 * Only the iteration count, failed count, failed iterations and overall status are kept as
	 * fields; the cancel and time flags and the info, warning and error counts are written to the
	 * node and not retained.
	 */
	public SummaryLogNode(DefaultLogNode node, int iterationCount, int failedCount, String failedIterations, boolean executionCancelled, boolean maxTimeExceeded, int numInfo, int numWarning, int numError, JobState overallStatus) {
		this.iterationCount = iterationCount;
		this.failedIterations = failedIterations;
		this.failedCount = failedCount;
		this.overallStatus = overallStatus;

		logNode = node;
		logNode.setAttribute("iterationCount", Integer.toString(iterationCount));
	    logNode.setAttribute("failedCount", Integer.toString(failedCount));
	    logNode.setAttribute("failedIterations", failedIterations);
	    logNode.setAttribute("executionCancelled", executionCancelled ? "true" : "false");
	    logNode.setAttribute("maxTimeExceeded", maxTimeExceeded ? "true" : "false");
	    // The status attribute holds the key that JobState.toKey gives for it.
	    logNode.setAttribute("overallStatus", JobState.toKey(overallStatus));
	    logNode.setAttribute("infoMessages", Integer.toString(numInfo));
	    logNode.setAttribute("warningMessages", Integer.toString(numWarning));
	    logNode.setAttribute("errorMessages", Integer.toString(numError));
	}

	public DefaultLogNode getLogNode() {
		return logNode;
	}

	public int getIterationCount() {
		return this.iterationCount;
	}

	public int getFailedCount() {
		return this.failedCount;
	}

	public String getFailedIterations() {
		return this.failedIterations;
	}

	public JobState getOverallStatus() {
		return this.overallStatus;
	}
}
