package com.talnoro.utils.concurrent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A fixed pool of named threads whose tasks can be cancelled by an ID: a task that implements
 * {@link Identified} is known by its ID until it ends, and cancelling it interrupts it (or keeps
 * it from starting).
 */
public class CancellableExecutor {

	/** A task with an ID to cancel it by. */
	public interface Identified extends Runnable {
		String getId();
	}

	private final ExecutorService m_pool;
	private final Map<String, Future<?>> m_tasks = new ConcurrentHashMap<String, Future<?>>();

	public CancellableExecutor(final String threadPrefix, final int threads) {
		m_pool = Executors.newFixedThreadPool(threads, ThreadFactorys.newPrefixNamedThreadFactory(threadPrefix));
	}

	public void execute(final Runnable task) {
		final String id = task instanceof Identified ? ((Identified) task).getId() : null;
		if (id == null) {
			m_pool.execute(task);
			return;
		}
		synchronized (m_tasks) {
			m_tasks.put(id, m_pool.submit(() -> {
				try {
					task.run();
				} finally {
					m_tasks.remove(id);
				}
			}));
		}
	}

	/** Cancels the task with that ID, if it has not ended; true when there was one. */
	public boolean cancel(final String id) {
		final Future<?> f;
		synchronized (m_tasks) {
			f = m_tasks.remove(id);
		}
		return f != null && f.cancel(true);
	}

	/** Starts no more tasks and interrupts the running ones. */
	public void shutdown() {
		m_pool.shutdownNow();
	}
}
