package com.talnoro.utils;

/**
 * Paces activity against a target duration: {@link #start()} marks the beginning, and each
 * {@link #sleep()} waits until its share of the duration has passed since then. With a count of
 * n, the k-th sleep after a start ends at k/n of the duration, so n activities spread evenly.
 */
public class TargetSleeper {

	private final int m_count;
	private final double m_duration;
	private long m_startNanos;
	private int m_step;
	private boolean m_cancelled;

	/** One step: each sleep ends the whole duration (in milliseconds) after the start. */
	public TargetSleeper(final long durationMillis) {
		this(1, durationMillis);
	}

	/** {@code count} steps spread over the duration (in milliseconds). */
	public TargetSleeper(final int count, final long durationMillis) {
		m_count = Math.max(1, count);
		m_duration = durationMillis;
		start();
	}

	/** Starts a new period from now. */
	public synchronized void start() {
		m_startNanos = System.nanoTime();
		m_step = 0;
		m_cancelled = false;
	}

	/** The target duration of one step, in milliseconds. */
	public double getActivityDuration() {
		return m_duration / m_count;
	}

	/**
	 * Waits until the next step's share of the duration has passed since the start.
	 *
	 * @return the milliseconds slept, or, when the step's time had already passed, minus the
	 *         milliseconds by which it was overrun
	 */
	public synchronized double sleep() {
		m_step = Math.min(m_step + 1, m_count);
		final double targetMillis = m_duration * m_step / m_count;
		final double remaining = targetMillis - (System.nanoTime() - m_startNanos) / 1e6;
		if (remaining <= 0) {
			return remaining;
		}
		final long end = System.nanoTime() + (long) (remaining * 1e6);
		try {
			for (long left; !m_cancelled && (left = end - System.nanoTime()) > 0;) {
				wait(Math.max(1, left / 1000000), 0);
			}
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return remaining;
	}

	/** Wakes a thread waiting in {@link #sleep()}; later sleeps return at once until the next start. */
	public synchronized void cancelSleep() {
		m_cancelled = true;
		notifyAll();
	}
}
