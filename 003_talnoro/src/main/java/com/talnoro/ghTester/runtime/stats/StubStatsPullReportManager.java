/*
 * Creates StubStatsReporters, keeps each one registered until it is destroyed, and lets callers
 * pull snapshots of all live reporters at once.
 */
package com.talnoro.ghTester.runtime.stats;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.IntSupplier;
import java.util.stream.Stream;

public class StubStatsPullReportManager implements StubStatsReporterFactory {
    /**
     * Used as a concurrent set in which each reporter maps to itself, so create and
     * destroyReporter can run on other threads while getReports streams over the keys.
     */
    private final Map<StubStatsReporter, StubStatsReporter> reporters = new ConcurrentHashMap<>();


    @Override
    public StubStatsReporter create(final Map<String, String> stubLabels, final IntSupplier queueDepthSupplier) {
        final StubStatsReporter ret = new StubStatsReporter(stubLabels, queueDepthSupplier, this::destroyReporter);
        reporters.put(ret, ret);
        return ret;
    }


    public Stream<StubStatsReport> getReports() {
        return reporters.keySet().stream().map(StubStatsReporter::getSnapshot);
    }

    private void destroyReporter(final StubStatsReporter reporter) {
        reporters.remove(reporter);
    }

}
