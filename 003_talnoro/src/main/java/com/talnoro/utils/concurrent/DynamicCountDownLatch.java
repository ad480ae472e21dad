package com.talnoro.utils.concurrent;

/**
 * A latch whose count goes up and down as work starts and ends; actions wait for it to reach
 * zero. Nothing in this product counts up yet, so the count stays at zero.
 */
public class DynamicCountDownLatch {

	private int m_count;

	/** Waits until the count is zero, then runs the action while the count cannot change. */
	public synchronized void onZero(final Runnable action) throws InterruptedException {
		while (m_count > 0) {
			wait();
		}
		action.run();
	}
}
