/*
 * Builds one agent's statistics snapshot from a string-to-string parameter map. Scalar values go
 * through a lenient parser that defaults to 0. Sequence figures go into one StatHolder.
 * Per-transaction figures arrive as serialised string arrays, are deserialised, and are combined
 * by index into a StatHolder array. All fields are final and set once in the constructor; getters
 * expose them, displayOutput prints them, and two methods turn the thread and memory figures into
 * percentages.
 */
package com.talnoro.ghTester.performance.stats;

import com.talnoro.appfactory.http.Utils;

import java.util.Map;

public class AgentDBStats {

	private final String m_agentURL;
	private final long m_timestamp;
	private final long m_sampleDuration;
	private final long m_testInstanceId;
	private final StatHolder m_sequenceStats;
	private final StatHolder[] m_transactionStats;
	private final long m_pendingDBWrites;

	private final Long m_threadsUsed;
	private final Long m_threadsMax;
	private final Long m_memoryUsed;
	private final Long m_memoryMax;



	public AgentDBStats(long timestamp, String agentURL, long testInstanceId, String sequenceName, Map<String, String> parameters) {
		m_timestamp = timestamp;
		m_agentURL = agentURL;
		m_testInstanceId = testInstanceId;
		// A missing, empty or non-numeric sampleDuration becomes 0 instead of failing.
		m_sampleDuration = X_parseLong(parameters.get("sampleDuration"));
		String seqStarted = parameters.get("seqStarted");
		String seqEnded = parameters.get("seqEnded");
		String seqDurAvgPass = parameters.get("seqDurAvgPass");
		String seqDurMinPass = parameters.get("seqDurMinPass");
		String seqDurMaxPass = parameters.get("seqDurMaxPass");
		String seqDurAvgFail = parameters.get("seqDurAvgFail");
		String seqDurMinFail = parameters.get("seqDurMinFail");
		String seqDurMaxFail = parameters.get("seqDurMaxFail");
		// seqEnded goes into the passed-count position, and the failed and timeout counts are
		// fixed at "0", so getTotalEnded on this holder equals seqEnded. These strings are parsed
		// strictly by StatHolder.create, so a missing or non-numeric value throws
		// NumberFormatException.
		m_sequenceStats = StatHolder.create(sequenceName, seqStarted, seqEnded,
				"0","0",
				seqDurAvgPass, seqDurMinPass, seqDurMaxPass, seqDurAvgFail, seqDurMinFail, seqDurMaxFail);

		// The arrays are matched by index: createArray sizes its result from transNames and reads
		// the same index from every other array, so each array must be at least as long as the
		// names.
		String[] transNames = Utils.deserialiseStringArray(parameters.get("transNameArray"));
		String[] transStarted = Utils.deserialiseStringArray(parameters.get("transStartedArray"));
		String[] transPassed = Utils.deserialiseStringArray(parameters.get("transPassedArray"));
		String[] transFailed = Utils.deserialiseStringArray(parameters.get("transFailedArray"));
		String[] transTimeout = Utils.deserialiseStringArray(parameters.get("transTimeoutArray"));
		String[] transAvgPass = Utils.deserialiseStringArray(parameters.get("transAvgPassArray"));
		String[] transMinPass = Utils.deserialiseStringArray(parameters.get("transMinPassArray"));
		String[] transMaxPass = Utils.deserialiseStringArray(parameters.get("transMaxPassArray"));
		String[] transAvgFail = Utils.deserialiseStringArray(parameters.get("transAvgFailArray"));
		String[] transMinFail = Utils.deserialiseStringArray(parameters.get("transMinFailArray"));
		String[] transMaxFail = Utils.deserialiseStringArray(parameters.get("transMaxFailArray"));
		m_transactionStats = StatHolder.createArray(
				transNames, transStarted, transPassed, transFailed, transTimeout,
				transAvgPass, transMinPass, transMaxPass, transAvgFail, transMinFail, transMaxFail);

		m_pendingDBWrites = X_parseLong(parameters.get("pendingDbWrites"));

		// Engine thread and memory values are boxed from X_parseLong, so missing keys read as 0,
		// not null.
		m_threadsUsed = X_parseLong(parameters.get("engThreadUsed"));
		m_threadsMax = X_parseLong(parameters.get("engThreadMax"));
		m_memoryUsed = X_parseLong(parameters.get("engMemUsed"));
		m_memoryMax = X_parseLong(parameters.get("engMemMax"));

	}

	/**
	 * The Long timestamp is unboxed when passed to the constructor, so a null timestamp throws
	 * NullPointerException.
	 */
	public static AgentDBStats createStats(Long timestamp, String agentURL, long testInstanceId, String sequenceName, Map<String, String> parameters) {
		return new AgentDBStats(timestamp, agentURL, testInstanceId, sequenceName, parameters);
	}

	/**
	 * Returns 0 for null, empty or unparseable text. For example "42" gives 42, while "12a" and "
	 * 5" give 0, because Long.parseLong does not trim whitespace.
	 */
	private Long X_parseLong(String val) {
		if(val == null || val.length() == 0) {
			return new Long(0);
		}

		try {
			return Long.parseLong(val);
		}
		catch(NumberFormatException ex) {
			return new Long(0);
		}
	}

	public String getAgentURL() {
		return m_agentURL;
	}

	public long getPendingDBWrites() {
		return m_pendingDBWrites;
	}

	public long getSampleDuration() {
		return m_sampleDuration;
	}

	public StatHolder getSequenceStats() {
		return m_sequenceStats;
	}

	public long getTestInstanceId() {
		return m_testInstanceId;
	}

	public Long getTimestamp() {
		return m_timestamp;
	}

	public StatHolder[] getTransactionStats() {
		return m_transactionStats;
	}

	/**
	 * Writes to standard output, one line per transaction, using StatHolder.toString.
	 */
	public void displayOutput() {
		System.out.println("### START AGENT STATS ###");
		System.out.println("Agent: " + m_agentURL +
				", sample duration: " + m_sampleDuration);
		System.out.println("Sequence Stats: " + m_sequenceStats);
		int length = m_transactionStats.length;
		for(int i = 0; i < length; i++) {
			StatHolder stats = m_transactionStats[i];
			System.out.println("Section: " + stats);
		}
		System.out.println("### END AGENT STATS ###");
	}

	public Long getMemoryMax() {
		return m_memoryMax;
	}

	public Long getMemoryUsed() {
		return m_memoryUsed;
	}

	public Long getThreadsMax() {
		return m_threadsMax;
	}

	public Long getThreadsUsed() {
		return m_threadsUsed;
	}

	/**
	 * Percentage of the thread limit in use: 30 used of 120 max gives 25.0. The cast to double
	 * avoids integer truncation, and a zero max yields Infinity or NaN instead of an exception.
	 */
	public double getThreadUsage() {
		return ((double)m_threadsUsed) / m_threadsMax * 100;
	}

	/**
	 * Memory percentage computed the same way as getThreadUsage, so a zero max also gives Infinity
	 * or NaN.
	 */
	public double getMemoryUsage() {
		return ((double)m_memoryUsed) / m_memoryMax * 100;
	}
}
