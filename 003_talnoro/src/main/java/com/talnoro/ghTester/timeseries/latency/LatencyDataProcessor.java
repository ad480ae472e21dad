/*
 * Pairs start and end latency records by correlation id, takes each latency as the end timestamp
 * minus the start timestamp, and aggregates count, min, mean and max per bucket of summaryPeriod
 * milliseconds, keyed by the start record's UTC time. addStart opens buckets and counts the starts
 * that fall in the current one. When a start opens a new bucket, the previous bucket is told how
 * many pairs to expect and is reported as soon as all of them have completed. flush reports
 * whatever buckets remain at the end.
 */
package com.talnoro.ghTester.timeseries.latency;

import com.talnoro.ghTester.nls.GHMessages;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Collects pairs of {@link LatencyData} s and produces min, max and average
 * summaries taking the UTC time of the <code>start</code> value of the pair.
 *
 */
public class LatencyDataProcessor {
    /**
     * Holds whichever half has arrived; start and end may arrive in either order.
     */
    private static class LatencyDataPair {
        public LatencyData start;
        public LatencyData end;
    }

    /**
     * expectedCount stays null while its bucket is still current, so addValue cannot report it
     * early.
     */
    private static class SummaryStats {
        private Integer expectedCount;
        private BigDecimal total = new BigDecimal( 0 );
        private BigDecimal min;
        private BigDecimal max;
        private int latencyCount;

        /**
         * Configures the number of <code>LatencyData</code> values that are
         * being produced as part of this summary.  It may be invoked as more
         * data is expected to be added.
         * @param expectedCount
         * @return <code>true</code> if data has already been received across all
         * <code>expectedCount</code> of <code>LatencyData</code> values has
         * already been received.
         */
        public synchronized boolean setExpectedCount(int expectedCount) {
            // Returns true when every pair has already been added, so the caller reports at once.
            // Otherwise it stores the count so that the last addValue reports instead. For
            // example, with 3 starts: 3 latencies already added returns true; with 2 added, it
            // stores 3 and the next addValue returns true.
            if( expectedCount == latencyCount ) return true;
            this.expectedCount = expectedCount;
            return false;
        }

        public synchronized boolean addValue( BigDecimal latency ) {
            total = total.add( latency );
            ++latencyCount;
            if( min == null ) min = latency;
            else if( latency.compareTo( min ) < 0 ) min = latency;
            if( max == null ) max = latency;
            else if( latency.compareTo( max ) > 0 ) max = latency;

            // True only once the bucket has been closed and its last expected latency has arrived.
            if( expectedCount != null && expectedCount == latencyCount ) return true;
            return false;
        }

        public void reportData( long timePeriod, Handler handler ) {
            // A bucket with no completed pairs produces no report.
            if( latencyCount == 0 ) return;
            // divide(BigDecimal, RoundingMode) keeps the scale of total. For example, a total of
            // 0.007 over 2 pairs gives 0.004, because 0.0035 is rounded half up.
            double mean = total.divide( BigDecimal.valueOf( latencyCount ), RoundingMode.HALF_UP ).doubleValue();
            handler.latencySummary( timePeriod, latencyCount, min.doubleValue(), mean, max.doubleValue() );
        }
    }

    private final Map<String, LatencyDataPair> latencyData = new HashMap<>();
    private final Map<Long, SummaryStats> summaryStats = new HashMap<>();
    /**
     * -1 means no bucket has been opened yet.
     */
    private long currentRecordingPeriod = -1;
    /**
     * Counts the starts seen in the current bucket; it becomes that bucket's expected count when
     * the bucket closes.
     */
    private int expectedNumberOfPairs = 0;
    private final long summaryPeriod;
    private final Handler handler;

    /**
     *
     * @param handler
     * @param summaryPeriod must be strictly positive and is expressed in milliseconds
     */
    public LatencyDataProcessor(Handler handler, long summaryPeriod) {
        // A zero or negative period would break the bucket arithmetic in getTimeStampForReporting,
        // so it is rejected here.
        if( summaryPeriod <= 0 ) throw new IllegalArgumentException(MessageFormat.format(
                GHMessages.LatencyDataProcessor_invalidSummaryPeriod,
                summaryPeriod));

        this.summaryPeriod = summaryPeriod;
        this.handler = handler;
    }

    public void addStart( LatencyData start ) {
        synchronized( latencyData ) {
            long recordingPeriod = getTimeStampForReporting( start );
            // have we opened a new recording period with this 'start' data
            // if so then complete the last interval
            if( currentRecordingPeriod != recordingPeriod ) {
                if( currentRecordingPeriod != -1 ) {
                    SummaryStats stats = summaryStats.get( currentRecordingPeriod );

                    // The stats may already be gone; the null check skips them in that case.
                    if( stats != null && stats.setExpectedCount(expectedNumberOfPairs) ) {
                        stats.reportData(currentRecordingPeriod, handler);
                        // once the results are published the summary stats can be removed
                        summaryStats.remove( currentRecordingPeriod );
                    }
                }
                // put returns earlier stats only when starts go back to a bucket that is still
                // held. Those stats are replaced by empty ones and their values are lost.
                if( summaryStats.put( recordingPeriod, new SummaryStats() ) != null ) {
                    System.err.println( GHMessages.LatencyDataProcessor_outOfOrderStartData);
                }

                expectedNumberOfPairs = 0;
                currentRecordingPeriod = recordingPeriod;
            }
            ++expectedNumberOfPairs;

            LatencyDataPair ldp = getLatencyDataPair( start.getCorrelationId() );
            ldp.start = start;
            // Once both halves exist, the id is removed so it can start a new pair. A second start
            // with the same id before its end arrives overwrites the held start.
            if( ldp.end != null ) latencyData.remove( start.getCorrelationId() );
            processPair( ldp );
        }
    }

    public void addEnd( LatencyData end ) {
        synchronized( latencyData ) {
            LatencyDataPair ldp = getLatencyDataPair( end.getCorrelationId() );
            ldp.end = end;
            if( ldp.start != null ) latencyData.remove( end.getCorrelationId() );
            processPair( ldp );
        }
    }

    /**
     * Reports every remaining bucket, complete or not, in HashMap order rather than time order,
     * and removes each one. Unmatched halves in latencyData are left untouched.
     */
    public void flush() {
        Iterator<Map.Entry<Long, SummaryStats>> it = summaryStats.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long,SummaryStats> entry = it.next();
            entry.getValue().reportData(entry.getKey(), handler);
            it.remove();
        }
    }

    private long getTimeStampForReporting( LatencyData data ) {
        // Integer division rounds down to the bucket start: 12345 ms with a period of 1000 gives
        // 12000.
        return data.getMillisecondUtc() / summaryPeriod * summaryPeriod;
    }

    private void processPair( LatencyDataPair ldp ) {
        // An incomplete pair waits until its other half arrives.
        if( ldp.end == null || ldp.start == null ) return;

        Long timeStampForReporting = getTimeStampForReporting(ldp.start);
        SummaryStats stats = summaryStats.get( timeStampForReporting );

        // The start's bucket has already been reported and removed, so this latency is dropped
        // with a warning.
        if( stats == null ) {
            System.err.println( GHMessages.LatencyDataProcessor_outOfOrderData);
        }
        else {
            if( stats.addValue( ldp.end.getTimestamp().subtract( ldp.start.getTimestamp() )) ) {
                stats.reportData(timeStampForReporting, handler);
                summaryStats.remove( timeStampForReporting );
            }
        }
    }

    private LatencyDataPair getLatencyDataPair( String id ) {
        LatencyDataPair ldp = latencyData.get( id );
        if( ldp == null ) {
            ldp = new LatencyDataPair();
            latencyData.put( id, ldp );
        }
        return ldp;
    }

    /**
     * Receives one call per reported bucket; timePeriod is the bucket's start time in
     * milliseconds.
     */
    public interface Handler {
        void latencySummary( long timePeriod, int count, double min, double mean, double max );
    }
}
