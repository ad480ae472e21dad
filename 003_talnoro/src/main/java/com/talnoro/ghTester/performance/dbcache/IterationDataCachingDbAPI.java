/*
 * Stands in for another SlaveDbAPI: test setup and queue waiting are forwarded to the wrapped
 * instance, while saveDistributedTestData sends iteration data to an IterationDataCacheWriter
 * instead of the delegate.
 */
package com.talnoro.ghTester.performance.dbcache;

import com.talnoro.ghTester.performance.SlaveDbAPI;
import com.talnoro.ghTester.performance.db.TransactionDetail;
import com.talnoro.ghTester.performance.stats.TaskStatsCollector;
import com.talnoro.utils.throwable.GHException;

import java.util.Collection;
import java.util.concurrent.Future;

public class IterationDataCachingDbAPI extends SlaveDbAPI {

    private final SlaveDbAPI m_delegate;
    private final IterationDataCacheWriter m_cacheWriter;

    public IterationDataCachingDbAPI(TaskStatsCollector stats, SlaveDbAPI delegate, IterationDataCacheWriter cacheWriter) {
        super(stats);
        m_delegate = delegate;
        m_cacheWriter = cacheWriter;
    }

    @Override
    public void setPerformanceTestId(final long performanceTestId) {
        m_delegate.setPerformanceTestId(performanceTestId);
    }

    @Override
    public Future<Long> addAgentToTest(String dtName) throws GHException {
        return m_delegate.addAgentToTest(dtName);
    }

    /**
     * Waits only on the delegate's queue; it does not cover cached writes still pending on the
     * cache writer's thread.
     */
    @Override
    public void waitForEmptyJobQueue() throws InterruptedException {
        m_delegate.waitForEmptyJobQueue();
    }

    /**
     * Returns as soon as the record is queued; the file write happens later on the cache writer's
     * thread.
     */
    @Override
    protected void saveDistributedTestData(Long dtFK,
            final long iterNum,
            final long tdRow,
            final long iterStart,
            final long iterEnd,
            final long iterDuration,
            final int iterResult,
            final Collection<TransactionDetail> transactions) {

        m_cacheWriter.saveDistributedTestData(dtFK, iterNum, tdRow, iterStart, iterEnd, iterDuration, iterResult, transactions);
    }

}
