/*
 * Holds the outcome of a timed run: total iterations, failed iterations and a final JobState, with
 * start and end times taken from TimeInterval. Passes are derived from the two counts, and
 * toString formats every value, showing N/A where one is null.
 */
package com.talnoro.ghTester.results.model;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.jobs.JobState;

import java.text.MessageFormat;

public class Result extends TimeInterval {
	private final Integer m_totalIterationCount;
	private Integer m_failedIterationCount;
	private final JobState m_status;

	/**
	 * Only the length of failedIterations is kept; a null array gives 0.
	 */
	Result(final Long startTime, final Long endTime,
			final Integer totalIterations, final int [] failedIterations,
			final JobState status) {
		super(startTime, endTime);
		m_totalIterationCount = totalIterations;
		m_failedIterationCount = (failedIterations == null)?(new Integer (0)):(new Integer(failedIterations.length));
		m_status = status;
	}

 	Result(final Long startTime, final Long endTime,
						final Integer totalIterations, final Integer failedIterations,
						final JobState status) {
		// Delegates with a null array, then replaces the resulting 0 with the given count, which
		// may itself be null.
		this(startTime, endTime, totalIterations, (int[])null, status);
		m_failedIterationCount = failedIterations;
	}

	public Integer getNumOfIterations() {
		return m_totalIterationCount;
	}

	public Integer getNumOfFails() {
		return m_failedIterationCount;
	}

	/**
	 * Example: 10 iterations and 3 fails give 7. The result is null if either count is null.
	 */
	public Integer getNumOfPasses() {
		return (getNumOfIterations() == null || getNumOfFails() == null)?
				(null): (Integer.valueOf(getNumOfIterations().intValue() - getNumOfFails().intValue()));
	}

	public JobState getOverallStatus() {
		return m_status;
	}

	/**
	 * A missing end time is read as the run still being in progress.
	 */
	public boolean isRunning(){
		if (this.getEndTime() == null){
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
	    return MessageFormat.format(
	    		GHMessages.Result_iterPassesFails,
	    		X_validateNumber(getNumOfIterations()),
	    		X_validateNumber(getNumOfPasses()),
	    		X_validateNumber(getNumOfFails()),
	    		X_validateNumber(JobState.toLabel(getOverallStatus())),
	    		X_validateNumber(getStartTime()),
	    		X_validateNumber(getEndTime()),
	    		X_validateNumber(getDuration())
	    	);
	}

	private Object X_validateNumber(final Object s) {
		return (s == null)?("N/A"):(s); //$NON-NLS-1$
	}

}
