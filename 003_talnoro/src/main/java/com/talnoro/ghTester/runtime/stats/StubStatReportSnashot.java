/*
 * Freezes the values of a StubStatsReport at one moment: the private constructor reads each getter
 * of the source once and stores the result, and the static create method is the only way to build
 * one. Later changes to the source's counters or queue depth do not show in the snapshot, so the
 * getters and toString all report the figures taken at creation.
 */
package com.talnoro.ghTester.runtime.stats;

import java.util.Map;

public class StubStatReportSnashot implements StubStatsReport {
    /**
     * Holds whatever map the source returns, with no further copy made here.
     */
    private final Map<String, String> stubLabels;

    private final int queueDepth;
    private final long createdCount;

    private final long startedCount;

    private final long completedCount;

    private final long failedCount;



    /**
     * Each getter of the source is read in turn rather than all at once, so counts updated between
     * reads may not match one single instant.
     */
    private StubStatReportSnashot(final StubStatsReport stubStats) {
        stubLabels = stubStats.getStubLabels();
        // Queue depth is sampled here once; for a StubStatsReporter this is the only call made to
        // its supplier for this snapshot.
        queueDepth = stubStats.getQueueDepth();

        createdCount = stubStats.getCreatedCount();
        startedCount = stubStats.getStartedCount();
        completedCount = stubStats.getCompletedCount();
        failedCount = stubStats.getFailedCount();
    }



    public static StubStatsReport create(final StubStatsReport stubStatsReport) {
        return new StubStatReportSnashot(stubStatsReport);
    }


    @Override
    public int getQueueDepth() {
        return queueDepth;
    }


    @Override
    public long getCreatedCount() {
        return createdCount;
    }


    @Override
    public long getStartedCount() {
        return startedCount;
    }


    @Override
    public long getCompletedCount() {
        return completedCount;
    }


    @Override
    public long getFailedCount() {
        return failedCount;
    }

    @Override
    public Map<String, String> getStubLabels() {
        return stubLabels;
    }


    @Override
    public String toString() {
        return new StringBuilder( "StubStatsSnapshotReport [" )
            .append( "stubLabels=" ).append( stubLabels )
            .append( ", queueDepth=" ).append( queueDepth )
            .append( ", createdCount=" ).append( createdCount )
            .append( ", startedCount=" ).append( startedCount )
            .append( ", completedCount=" ).append( completedCount )
            .append( ", failedCount=" ).append( failedCount )
            .append( "]" ).toString();
    }
}
