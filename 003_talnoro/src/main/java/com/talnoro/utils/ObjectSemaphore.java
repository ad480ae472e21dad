package com.talnoro.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of objects that threads can wait on until it is empty: tasks register while running
 * and a waiter is released when the last one leaves (or the set is cleared).
 */
public class ObjectSemaphore {

	private final List<Object> m_objects = new ArrayList<Object>();

	public synchronized void add(final Object o) {
		m_objects.add(o);
	}

	/** Removes one registration of the object; waiters are released when none is left. */
	public synchronized void remove(final Object o) {
		m_objects.remove(o);
		if (m_objects.isEmpty()) {
			notifyAll();
		}
	}

	/** Removes every object and releases the waiters. */
	public synchronized void clear() {
		m_objects.clear();
		notifyAll();
	}

	public synchronized int getCount() {
		return m_objects.size();
	}

	public synchronized Object[] getObjects() {
		return m_objects.toArray();
	}

	/**
	 * Waits until the set is empty, for at most {@code timeout} milliseconds (0: no limit).
	 *
	 * @return true when the set is empty; false on time-out or interrupt (the interrupt flag is
	 *         kept)
	 */
	public synchronized boolean waitForSemaphore(final long timeout) {
		final long end = System.currentTimeMillis() + timeout;
		try {
			while (!m_objects.isEmpty()) {
				if (timeout <= 0) {
					wait();
				} else {
					final long left = end - System.currentTimeMillis();
					if (left <= 0) {
						return false;
					}
					wait(left);
				}
			}
			return true;
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}
}
