package com.talnoro.ghTester.performance.stats;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides a mechanism to collect various types of statistics, and then
 * report them in a given report period.
 */
public class TaskStatsCollector {

    private StatHolder m_sequenceStats;
    /**
     * Indexed by result code, so only codes 0 to 2 have a slot. These totals run across intervals
     * until resetAccumlativeStats is called.
     */
    private long[] m_transactionResults;
    private long[] m_sequenceResults;

    private Map<String,StatHolder> m_transactionStats;
    private long m_intervalStart;

    /**
     * Creates a new StatsCollector.
     */
    public TaskStatsCollector() {
        m_transactionResults = new long[3];
        m_sequenceResults = new long[3];

        // The result arrays must be allocated first, because resetAccumlativeStats writes into
        // them and does not create them.
        resetIntervalStats(System.currentTimeMillis());
        resetAccumlativeStats();
    }

    /**
     * This method resets the total results for the transaction and sequence. It 
     * should be run when we first start to record stats.
     */
    public synchronized void resetAccumlativeStats() {
        for (int i=0; i<3; i++) {
            m_transactionResults[i] = 0L;
            m_sequenceResults[i] = 0L;
        }
    }

    /**
     * This method resets the stats we generate at the end of each interval. It 
     * is called every time a set of statistics is generated.
     * 
     * @param startTime 
     *            the start of the next period for stats
     */
    public synchronized void resetIntervalStats(long startTime) {
        m_intervalStart = startTime;
        // New holders are created rather than cleared. The previous ones were handed to a
        // TaskStats, and clearing them would change that snapshot.
        m_sequenceStats = new StatHolder("");
        // A fresh map is needed because HashMap.values() is a live view. Clearing this map would
        // empty the collection already passed to TaskStats.
        m_transactionStats = new HashMap<String,StatHolder>();
    }

    /**
     * Indicates that another sequence iteration was started. This just increases
     * the count for the current sequence statistics.
     */
    public synchronized void addStartedIteration() {
        // Only the start is counted here. The iteration's length and result arrive later through
        // addIterationData.
        m_sequenceStats.addStarted();
    }

    /**
     * Adds information about a given transaction to this stats
     * object.
     * 
     * @param name the name of the transaction
     * @param transLength the number of milliseconds taken by this transaction
     * @param resultCode the result code from this transaction; only codes below 3
     *          are counted in the accumulated results.
     */
    public synchronized void addTransactionInfo(String name, long transLength, int resultCode) {

        // Each transaction name gets one holder per interval, created when the name is first seen.
        StatHolder transStats = m_transactionStats.get(name);
        if (transStats == null) {
            transStats = new StatHolder(name);
            m_transactionStats.put(name, transStats);
        }

        // A transaction is recorded as started and finished in the same call.
        transStats.addStarted();
        transStats.addResult(transLength, resultCode);

        // The interval holder records every code, but the running totals only count codes 0 to 2.
        if (resultCode < 3) {
            m_transactionResults[resultCode]++;
        }
    }

    /**
     * Adds the data for an entire iteration.
     * 
     * @param iterLength the number of milliseconds taken in total by this iteration
     * @param resultCode the result code from this iteration; only codes below 3
     *          are counted in the accumulated results.
     */
    public synchronized void addIterationData(long iterLength, int resultCode) {
        m_sequenceStats.addResult(iterLength, resultCode);

        if (resultCode < 3) {
            m_sequenceResults[resultCode]++;
        }
    }

    /**
     * Causes this task stats object to generate a new set of statistics and
     * starts a new interval.
     * 
     * @return the current task stats.
     */
    public synchronized TaskStats generateStatistics() {
        long now = System.currentTimeMillis();
        // The result arrays are cumulative and are not reset here, unlike the interval holders.
        TaskStats stats = new TaskStats(m_intervalStart, 
                                             now, 
                                             m_sequenceStats,
                                             m_transactionStats.values(),
                                             m_transactionResults.clone(), 
                                             m_sequenceResults.clone());
        // The same 'now' ends this interval and starts the next one, so no time falls between
        // them.
        resetIntervalStats(now);
        return stats;
    }

}
