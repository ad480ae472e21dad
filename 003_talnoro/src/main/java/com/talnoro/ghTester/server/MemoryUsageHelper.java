package com.talnoro.ghTester.server;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Reports this process's memory to the server: the most the heap may grow to, and the heap in use
 * averaged over the last minute, sampled every five seconds by a daemon thread.
 */
public final class MemoryUsageHelper {

	static final int SAMPLE_PERIOD_SECONDS = 5;
	static final int SAMPLES_KEPT = 12;

	private static MemoryUsageHelper s_instance;

	private final Deque<Long> m_samples = new ArrayDeque<>();

	public static synchronized MemoryUsageHelper getInstance() {
		if (s_instance == null) {
			s_instance = new MemoryUsageHelper();
			s_instance.startSampling();
		}
		return s_instance;
	}

	MemoryUsageHelper() {
	}

	private void startSampling() {
		ScheduledExecutorService sampler = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "Memory usage sampler"); //$NON-NLS-1$
			t.setDaemon(true);
			return t;
		});
		sampler.scheduleAtFixedRate(() -> addSample(usedMemory()), 0, SAMPLE_PERIOD_SECONDS, TimeUnit.SECONDS);
	}

	private static long usedMemory() {
		Runtime runtime = Runtime.getRuntime();
		return runtime.totalMemory() - runtime.freeMemory();
	}

	/**
	 * Keeps the sample, dropping the oldest once {@link #SAMPLES_KEPT} are held.
	 */
	synchronized void addSample(long usedBytes) {
		if (m_samples.size() == SAMPLES_KEPT) {
			m_samples.removeFirst();
		}
		m_samples.addLast(usedBytes);
	}

	/**
	 * @return the most memory, in bytes, that the heap may grow to
	 */
	public long getMaxMemory() {
		return Runtime.getRuntime().maxMemory();
	}

	/**
	 * @return the heap in use, in bytes, averaged over the samples held; the current use before the
	 *         first sample
	 */
	public synchronized long getAverageConsumption() {
		if (m_samples.isEmpty()) {
			return usedMemory();
		}
		long total = 0;
		for (long sample : m_samples) {
			total += sample;
		}
		return total / m_samples.size();
	}
}
