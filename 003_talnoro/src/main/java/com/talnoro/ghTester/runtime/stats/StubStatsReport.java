/*
 * Read-only view of a stub's labels, queue depth and worker counts, served live or as a frozen
 * snapshot.
 */
package com.talnoro.ghTester.runtime.stats;

import java.util.Map;

public interface StubStatsReport {

    Map<String, String> getStubLabels();

    int getQueueDepth();


    long getCreatedCount();


    long getStartedCount();


    long getCompletedCount();


    long getFailedCount();

}
