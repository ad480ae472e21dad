/*
 * Wraps one sampling interval: start and end times, a sequence StatHolder, a collection of
 * per-transaction StatHolders and two result-total arrays, all passed in and stored as given.
 * Sequence getters delegate to the sequence holder. The AsArray methods turn each per-transaction
 * figure into a String array in the collection's iteration order, so their outputs line up by
 * index while that order is stable. These arrays have the shape StatHolder.createArray reads back.
 */
package com.talnoro.ghTester.performance.stats;

import java.util.Collection;

public class TaskStats {

	private final long m_sampleStart;
	private final long m_sampleEnd;

	private final StatHolder m_sequenceStats;
	private final Collection<StatHolder> m_transactionStats;

	// Result totals, indexed by result type:
	// 0 = pass
	// 1 = fail
	// 2 = timeout.
	private final long[] m_transactionResults;
	private final long[] m_sequenceResults;

	public TaskStats(long intervalStart, long currentTime, StatHolder sequenceStats,
			Collection<StatHolder> transactionStats, long[] transactionResults, long[] sequenceResults) {
		m_sampleStart = intervalStart;
		m_sampleEnd = currentTime;
		m_transactionStats = transactionStats;
		m_sequenceStats = sequenceStats;
		m_transactionResults = transactionResults;
		m_sequenceResults = sequenceResults;
	}

	/**
	 * No bounds check: a result outside the array's range throws ArrayIndexOutOfBoundsException.
	 */
	public long getTotalTransactionResults(int result) {
		return m_transactionResults[result];
	}
	public long getTotalSequenceResults(int result) {
		return m_sequenceResults[result];
	}

	public long getSampleEndTime() {
		return m_sampleEnd;
	}

	/**
	 * For example, start 10000 and end 15000 give 5000.
	 */
	public long getSampleDuration() {
		return m_sampleEnd - m_sampleStart;
	}

	public long getSequencesStarted() {
		return m_sequenceStats.getTotalStarted();
	}
	/**
	 * The long from getTotalEnded is boxed into the Number return type.
	 */
	public Number getSequencesEnded() {
		return m_sequenceStats.getTotalEnded();
	}
	public long getSequenceDurationAvg(int resultType) {
		return m_sequenceStats.calcDurationAverage(resultType);
	}
	public long getSequenceDurationMin(int resultType) {
		return m_sequenceStats.getDurationMinimum(resultType);
	}
	public long getSequenceDurationMax(int resultType) {
		return m_sequenceStats.getDurationMaximum(resultType);
	}

	/**
	 * The array is sized from the collection, and i follows iteration order so names match the
	 * other AsArray outputs by position.
	 */
	public String[] getTransactionNamesAsArray() {
		String[] names = new String[m_transactionStats.size()];
		int i = 0;
		for (StatHolder stats : m_transactionStats) {
			names[i] = stats.getName();
			i++;
		}
		return names;
	}

	public String[] getTransactionStartsAsArray() {
		String[] values = new String[m_transactionStats.size()];
		int i = 0;
		for(StatHolder stats : m_transactionStats) {
			values[i] = Long.toString(stats.getTotalStarted());
			i++;
		}
		return values;
	}

	public String[] getTransactionPassedAsArray() {
		String[] values = new String[m_transactionStats.size()];
		int i = 0;
		for(StatHolder stats : m_transactionStats) {
			values[i] = Long.toString(stats.getTotalResult(0));
			i++;
		}
		return values;
	}

	public String[] getTransactionFailedAsArray() {
		String[] values = new String[m_transactionStats.size()];
		int i = 0;
		for(StatHolder stats : m_transactionStats) {
			values[i] = Long.toString(stats.getTotalResult(1));
			i++;
		}
		return values;
	}

	public String[] getTransactionTimeoutAsArray() {
		String[] values = new String[m_transactionStats.size()];
		int i = 0;
		for(StatHolder stats : m_transactionStats) {
			values[i] = Long.toString(stats.getTotalResult(2));
			i++;
		}
		return values;
	}

	/**
	 * Uses calcDurationAverage, so a resultType of 2 or more gives "0" for every transaction.
	 */
	public String[] getTransactionDurationAvgAsArray(int resultType) {
		String[] values = new String[m_transactionStats.size()];
		int i = 0;
		for(StatHolder stats : m_transactionStats) {
			values[i] = Long.toString(stats.calcDurationAverage(resultType));
			i++;
		}
		return values;
	}
	public String[] getTransactionDurationMinAsArray(int resultType) {
		String[] values = new String[m_transactionStats.size()];
		int i = 0;
		for(StatHolder stats : m_transactionStats) {
			values[i] = Long.toString(stats.getDurationMinimum(resultType));
			i++;
		}
		return values;
	}

	/**
	 * Transactions with no recorded duration for the type also report "0".
	 */
	public String[] getTransactionDurationMaxAsArray(int resultType) {
		String[] values = new String[m_transactionStats.size()];
		int i = 0;
		for(StatHolder stats : m_transactionStats) {
			values[i] = Long.toString(stats.getDurationMaximum(resultType));
			i++;
		}
		return values;
	}
}
