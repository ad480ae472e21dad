/*
 * Creates Wait objects, each holding a fixed deadline, a volatile cancelled flag and a stack of
 * cancel actions, and formats millisecond durations as text. A deadline of Long.MAX_VALUE means no
 * deadline, and remaining checks for it before subtracting the clock. cancel sets the flag and
 * reads the top action under the object's lock, but runs that action only after releasing the
 * lock.
 */
package com.talnoro.utils;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Makes {@link Wait}s, and formats durations.
 */
public final class Waits {

	private Waits() {
	}

	/** A wait without a deadline. */
	public static Wait forever() {
		return new WaitImpl(Long.MAX_VALUE);
	}

	/** A wait whose deadline is {@code millis} from now. */
	public static Wait fromNowFor(final long millis) {
		// Negative lengths are clamped to 0, so the deadline is then the current time.
		return new WaitImpl(System.currentTimeMillis() + Math.max(0, millis));
	}

	/** A duration as text: "850 ms", "5 s", "2 min 5 s", "1 h 0 min 3 s". */
	public static String formatMilliseconds(final long millis) {
		if (millis < 1000) {
			return millis + " ms";
		}
		// Integer division drops the spare milliseconds: 3,725,400 ms is 3725 s, which gives 1 h,
		// 2 min and 5 s.
		final long seconds = millis / 1000;
		final long h = seconds / 3600;
		final long m = (seconds % 3600) / 60;
		final long s = seconds % 60;
		if (h > 0) {
			return h + " h " + m + " min " + s + " s";
		}
		if (m > 0) {
			return m + " min " + s + " s";
		}
		return s + " s";
	}

	private static final class WaitImpl implements Wait {
		private final long m_finish;
		private final Deque<Runnable> m_cancelActions = new ArrayDeque<Runnable>();
		private volatile boolean m_cancelled;

		WaitImpl(final long finish) {
			m_finish = finish;
		}

		@Override
		public boolean isForever() {
			return m_finish == Long.MAX_VALUE && !m_cancelled;
		}

		@Override
		public long remaining() {
			if (m_cancelled) {
				return 0;
			}
			if (m_finish == Long.MAX_VALUE) {
				return Long.MAX_VALUE;
			}
			return Math.max(0, m_finish - System.currentTimeMillis());
		}

		@Override
		public long finish() {
			return m_finish;
		}

		@Override
		public void cancel() {
			final Runnable action;
			synchronized (this) {
				m_cancelled = true;
				action = m_cancelActions.peek();
			}
			if (action != null) {
				action.run();
			}
		}

		@Override
		public synchronized void pushCancelAction(final Runnable action) {
			m_cancelActions.push(action);
		}

		@Override
		public synchronized void popCancelAction() {
			m_cancelActions.poll();
		}
	}
}
