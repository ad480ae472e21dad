package com.talnoro.utils.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread pools whose submitters block while the work queue is full, instead of being refused.
 */
public final class BlockingThreadPoolExecutorFactory {

	private BlockingThreadPoolExecutorFactory() {
	}

	/**
	 * A pool of {@code threads} named threads with a queue of {@code queueSize} tasks; a submit
	 * waits for room in the queue.
	 */
	public static ExecutorService newLinkedBlockingThreadPool(final int threads, final int queueSize, final String threadPrefix) {
		return new ThreadPoolExecutor(threads, threads, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(Math.max(1, queueSize)),
				ThreadFactorys.newPrefixNamedThreadFactory(threadPrefix), (r, executor) -> {
					if (executor.isShutdown()) {
						throw new RejectedExecutionException("Pool is shut down");
					}
					try {
						executor.getQueue().put(r);
					} catch (final InterruptedException e) {
						Thread.currentThread().interrupt();
						throw new RejectedExecutionException(e);
					}
				});
	}
}
