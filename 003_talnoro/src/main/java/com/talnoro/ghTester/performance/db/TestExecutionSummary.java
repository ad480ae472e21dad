/*
 * Immutable record of how one test execution ended: end time, duration, final job state, iteration
 * count, and failed iterations both as a number and as a string. Every value may be null, since
 * all are object types and the constructor passes them through unchecked.
 */
package com.talnoro.ghTester.performance.db;

import com.talnoro.ghTester.runtime.jobs.JobState;

public class TestExecutionSummary {
    
    private final Long timeEnd;
    private final Long duration;
    private final JobState status;
    private final Integer numOfIterations;
    private final String failedIterations;
    private final Integer numOfFailedIterations;

    /**
     * Takes the failed-iteration count before the failed-iterations string, which is the reverse
     * of the field and getter order.
     */
    public TestExecutionSummary(Long timeEnd, Long duration, JobState status, Integer numOfIterations, Integer numOfFailedIterations, String failedIterations) {
        this.timeEnd = timeEnd;
        this.duration = duration;
        this.status = status;
        this.numOfIterations = numOfIterations;
        this.failedIterations = failedIterations;
        this.numOfFailedIterations = numOfFailedIterations;
    }

    public Long getTimeEnd() {
        return timeEnd;
    }

    public Long getDuration() {
        return duration;
    }

    public JobState getStatus() {
        return status;
    }

    public Integer getNumOfIterations() {
        return numOfIterations;
    }

    public String getFailedIterations() {
        return failedIterations;
    }

    public Integer getNumOfFailedIterations() {
        return numOfFailedIterations;
    }
    
}
