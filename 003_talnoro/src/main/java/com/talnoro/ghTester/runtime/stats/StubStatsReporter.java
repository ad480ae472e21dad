/*
 * Counts worker lifecycle events for one stub: callers report each worker's creation, start and
 * completion, and failures are counted as a subset of completions. The counters are AtomicLongs,
 * so events from many threads are recorded without locks, while queue depth is read from the
 * IntSupplier on every call. getSnapshot freezes the current values, and destroy hands the
 * reporter to the consumer given by its creator.
 */
package com.talnoro.ghTester.runtime.stats;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.function.IntSupplier;

public final class StubStatsReporter implements StubStatsReport {
    private final Map<String, String> stubLabels;
    private final Consumer<StubStatsReporter> destroyer;
    private final IntSupplier queueDepthSupplier;

    private final AtomicLong createdCount = new AtomicLong(0);
    private final AtomicLong startedCount = new AtomicLong(0);
    private final AtomicLong completedCount = new AtomicLong(0);
    private final AtomicLong failedCount = new AtomicLong(0);

    public StubStatsReporter( final Map<String, String> stubLabels,
                              final IntSupplier queueDepthSupplier,
                              final Consumer<StubStatsReporter> destroyer ) {
        // Copies the labels so that later changes to the caller's map do not reach this reporter;
        // a null map stays null.
        this.stubLabels = stubLabels != null ? new HashMap<>( stubLabels ) : null;
        this.queueDepthSupplier = queueDepthSupplier;
        this.destroyer = destroyer;
    }

    public void destroy() {
        destroyer.accept( this );
    }

    public void workerCreated() {
        createdCount.incrementAndGet();
    }


    public void workerStarted() {
        startedCount.incrementAndGet();
    }


    public void workerComplete(final Boolean hasFailed) {
        completedCount.incrementAndGet();
        // A completion always adds one to completed and, when failed, one to failed as well, so 3
        // completions with 1 failure give completed 3 and failed 1.
        if (hasFailed) {
            failedCount.incrementAndGet();
        }
    }


    public StubStatsReport getSnapshot() {
        return StubStatReportSnashot.create(this);
    }


    @Override
    public Map<String, String> getStubLabels() {
        return stubLabels;
    }

    @Override
    public int getQueueDepth() {
        return queueDepthSupplier.getAsInt();
    }





    /**
     * {@inheritDoc}
     */
    @Override
    public long getCreatedCount() {
        return createdCount.get();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getStartedCount() {
        return startedCount.get();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getCompletedCount() {
        return completedCount.get();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getFailedCount() {
        return failedCount.get();
    }

}
