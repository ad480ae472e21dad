package com.talnoro.utils.concurrent;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Lets a thread wait for an event with a given value that another thread reports, whether it is
 * reported before or after the wait starts.
 */
public class FutureLatch<T> {

	private final Set<T> m_events = new HashSet<T>();

	/** Reports the event. */
	public synchronized void event(final T value) {
		m_events.add(value);
		notifyAll();
	}

	/**
	 * Waits until the event with that value has been reported.
	 *
	 * @return false when the time ran out first
	 */
	public synchronized boolean waitFor(final T value, final long timeout, final TimeUnit unit) throws InterruptedException {
		final long end = System.nanoTime() + unit.toNanos(timeout);
		while (!m_events.contains(value)) {
			final long left = end - System.nanoTime();
			if (left <= 0) {
				return false;
			}
			TimeUnit.NANOSECONDS.timedWait(this, left);
		}
		return true;
	}
}
