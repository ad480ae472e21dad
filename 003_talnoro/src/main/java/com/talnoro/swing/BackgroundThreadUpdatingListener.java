package com.talnoro.swing;

import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A document listener whose work is slow (a host lookup, a server call): on each change,
 * doBackground runs on a thread of its own, then doUpdate runs on the event thread with the
 * result in {@link #getResult()}. Only the result of the latest change is delivered; earlier ones
 * that finish late are dropped.
 *
 * @param <T> the result of the background work
 */
public abstract class BackgroundThreadUpdatingListener<T> implements DocumentListener {

	private static final Logger LOG = Logger.getLogger(BackgroundThreadUpdatingListener.class.getName());

	private final AtomicLong m_generation = new AtomicLong();
	private volatile T m_result;
	private final ThreadLocal<Long> m_running = new ThreadLocal<>();

	/** Runs off the event thread. */
	protected abstract T doBackground(DocumentEvent e);

	/** Runs on the event thread once the latest background work has finished. */
	protected abstract void doUpdate(DocumentEvent e);

	/** Runs on the calling thread first; false leaves the change alone. */
	protected boolean preUpdate(final DocumentEvent e) {
		return true;
	}

	/** @return true, in {@link #doBackground}, when a later change has made the work outdated */
	protected boolean isCancelled() {
		final Long running = m_running.get();
		return running != null && running.longValue() != m_generation.get();
	}

	protected T getResult() {
		return m_result;
	}

	/** Starts the work for a change; e may be null when the caller wants a refresh. */
	public void update(final DocumentEvent e) {
		if (!preUpdate(e)) {
			return;
		}
		final long generation = m_generation.incrementAndGet();
		final Thread thread = new Thread(() -> {
			T result = null;
			m_running.set(generation);
			try {
				result = doBackground(e);
			} catch (final RuntimeException ex) {
				LOG.log(Level.WARNING, ex.getMessage(), ex);
			}
			final T finalResult = result;
			SwingUtilities.invokeLater(() -> {
				if (generation == m_generation.get()) {
					m_result = finalResult;
					doUpdate(e);
				}
			});
		}, getClass().getSimpleName());
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void insertUpdate(final DocumentEvent e) {
		update(e);
	}

	@Override
	public void removeUpdate(final DocumentEvent e) {
		update(e);
	}

	@Override
	public void changedUpdate(final DocumentEvent e) {
		update(e);
	}
}
