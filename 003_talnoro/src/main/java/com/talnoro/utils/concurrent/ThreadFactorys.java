/*
 * Builds thread factories that name each thread after a prefix and a running count, and set its
 * daemon flag as asked.
 */
package com.talnoro.utils.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread factories that name their threads "prefix-1", "prefix-2"...
 */
public final class ThreadFactorys {

	private ThreadFactorys() {
	}

	public static ThreadFactory newPrefixNamedThreadFactory(final String prefix) {
		return factory(prefix, false);
	}

	/** Like {@link #newPrefixNamedThreadFactory(String)}, with daemon threads. */
	public static ThreadFactory newDaemonThreadFactory(final String prefix) {
		return factory(prefix, true);
	}

	private static ThreadFactory factory(final String prefix, final boolean daemon) {
		// The counter belongs to one factory, so its first thread is prefix-1, and another factory
		// with the same prefix starts again at 1.
		final AtomicInteger count = new AtomicInteger();
		return r -> {
			final Thread t = new Thread(r, prefix + "-" + count.incrementAndGet());
			t.setDaemon(daemon);
			return t;
		};
	}
}
