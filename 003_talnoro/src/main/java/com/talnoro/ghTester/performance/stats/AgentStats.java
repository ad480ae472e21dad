/*
 * Holds one sample of agent state. Task statistics and the database queue size are passed in, and
 * thread counts are widened from int.
 */
package com.talnoro.ghTester.performance.stats;

public class AgentStats {

	private TaskStats m_taskStats;
	private long m_dbQueueSize;

	private long m_memoryUsed, m_threadsUsed;
	private long m_threadsMax, m_memoryMax;

	public AgentStats(TaskStats taskStats, long dbQueueSize, int threadsUsed, int threadsMax) {
		m_dbQueueSize = dbQueueSize;
		m_taskStats = taskStats;
		m_threadsUsed = threadsUsed;
		m_threadsMax = threadsMax;
		// Memory figures come from the JVM Runtime when the object is built, so they never change
		// afterwards.
		m_memoryUsed = Runtime.getRuntime().totalMemory();
		m_memoryMax = Runtime.getRuntime().maxMemory();
	}

	public TaskStats getTaskStats() {
		return m_taskStats;
	}

	public long getDbQueueSize() {
		return m_dbQueueSize;
	}

	public long getMemoryUsed() {
		return m_memoryUsed;
	}

	public long getMemoryMax() {
		return m_memoryMax;
	}

	public long getThreadsUsed() {
		return m_threadsUsed;
	}

	public long getThreadMax() {
		return m_threadsMax;
	}
}
