/*
 * Holds one performance test run as a history row: the identifier and start time go to
 * HistoryItem, while the end time, probe configuration, resource id and display path are fixed at
 * construction. The run statistics (iterations, transactions and their average and maximum
 * durations) and the environment are set afterwards through setters and stay null until then.
 * PerformanceTestHistoryTableModel reads these getters to fill its columns, one item per row.
 */
package com.talnoro.ghTester.performance.model;

import com.talnoro.config.Config;
import com.talnoro.ghTester.results.model.HistoryItem;

import java.sql.Date;

/**
 * The data that represents a row in the performance test history table
 */
public class PerformanceTestHistoryItem extends HistoryItem<Long> {

    /**
     * Final but may be null or a zero time; PerformanceTestHistoryTableModel shows such rows as
     * Running rather than as a date.
     */
    private final Date m_endTime;

    /**
     * A boxed Long, so it is null until setTransactions is called; the other five statistic fields
     * below behave the same way and can each be set independently.
     */
    private Long m_transactions;

    private Long m_iterations;

    private Long m_averageIterationDuration;

    private Long m_maximumIterationDuration;

    private Long m_averageTransactionDuration;

    private Long m_maximumTransactionDuration;

    /**
     * Kept exactly as passed to the constructor and handed back unchanged by saveProbeState.
     */
    private final Config m_probeConfig;
    private final String m_resourceId;
    private final String m_displayPath;
    /**
     * The only field besides the statistics that is not final; null until setEnvironment is
     * called.
     */
    private String        m_environment;

    public PerformanceTestHistoryItem(final Long id, final Date beginTime, final Date endTime, final Config probeConfig,
            final String resourceId, final String displayPath) {

        super(id, beginTime);
        m_endTime = endTime;
        m_probeConfig = probeConfig;
        m_resourceId = resourceId;
        m_displayPath = displayPath;
    }

    /**
     * @return the averageIterationDuration
     */
    public Long getAverageIterationDuration() {
        return m_averageIterationDuration;
    }

    /**
     * @return the averageTransactionDuration
     */
    public Long getAverageTransactionDuration() {
        return m_averageTransactionDuration;
    }

    public String getDisplayPath() {
        return m_displayPath;
    }

    /**
     * @return the endTime
     */
    public Date getEndTime() {
        return m_endTime;
    }

    /**
     * @return the iterations
     */
    public Long getIterations() {
        return m_iterations;
    }

    /**
     * @return the maximumIterationDuration
     */
    public Long getMaximumIterationDuration() {
        return m_maximumIterationDuration;
    }

    /**
     * @return the maximumTransactionDuration
     */
    public Long getMaximumTransactionDuration() {
        return m_maximumTransactionDuration;
    }

    /**
     * @return the probeConfig
     */
    public Config saveProbeState() {
        // Returns the stored Config reference itself, so anything a caller sets on it is seen by
        // every later caller of this method on the same item.
        return m_probeConfig;
    }

    public String getResourceId() {
        return m_resourceId;
    }

    /**
     * @return the transactions
     */
    public Long getTransactions() {
        return m_transactions;
    }

    public void setAverageIterationDuration(final Long averageIterationDuration) {
        m_averageIterationDuration = averageIterationDuration;
    }

    public void setAverageTransactionDuration(final Long averageTransactionDuration) {
        m_averageTransactionDuration = averageTransactionDuration;
    }

    public void setIterations(final Long iterations) {
        m_iterations = iterations;
    }

    public void setMaximumIterationDuration(final Long maximumIterationDuration) {
        m_maximumIterationDuration = maximumIterationDuration;
    }

    public void setMaximumTransactionDuration(final Long maximumTransactionDuration) {
        m_maximumTransactionDuration = maximumTransactionDuration;
    }

    public void setTransactions(final Long transactions) {
        m_transactions = transactions;
    }

    public String getEnvironment() {
        return m_environment;
    }

    public void setEnvironment(String environment) {
        m_environment = environment;
    }
}
