package com.talnoro.ghTester.resources.iprocess;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.pool2.BaseKeyedPooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.apache.commons.pool2.impl.GenericKeyedObjectPool;

/**
 * A keyed pool of iProcess objects (sessions, for one) that are costly to make: a borrower takes an idle
 * object for its key, or a new one, and gives it back when done. Subscribed listeners are told of the events
 * they asked for: the make and borrow events of a borrow go to the borrower's own entries, a purge to every
 * entry that asked for it.
 *
 * @param <K> the key an object is made from
 * @param <V> the pooled objects
 */
public abstract class IProcessObjectsPoolBase<K, V> {

	/** A subscription: the events a listener wants to hear of. */
	public static class IProcessObserverEntry {
		private final Set<IProcessObjectsPoolEvents> m_events;
		private final IProcessObjectsPoolListener m_listener;

		public IProcessObserverEntry(final IProcessObjectsPoolEvents[] events, final IProcessObjectsPoolListener listener) {
			m_events = events.length == 0 ? EnumSet.noneOf(IProcessObjectsPoolEvents.class) : EnumSet.copyOf(Arrays.asList(events));
			m_listener = listener;
		}

		void fire(final IProcessObjectsPoolEvents event) {
			if (!m_events.contains(event)) {
				return;
			}
			switch (event) {
			case BEFORE_MAKE_OBJECT_EVENT:
				m_listener.onMakeObjectBefore();
				break;
			case AFTER_MAKE_OBJECT_EVENT:
				m_listener.onMakeObjectAfter();
				break;
			case PURGE_OBJECT_EVENT:
				m_listener.onPurgeObject();
				break;
			case ON_BORROW_OBJECT_EVENT:
				m_listener.onBorrowObject();
				break;
			}
		}
	}

	private final List<IProcessObserverEntry> m_entries = new ArrayList<IProcessObserverEntry>();
	/** Who borrowed what for each key, so that returnObject can take the borrower alone. */
	private final Map<K, Map<Object, V>> m_borrowed = new HashMap<K, Map<Object, V>>();
	private final ThreadLocal<Object> m_currentBorrower = new ThreadLocal<Object>();
	private final GenericKeyedObjectPool<K, V> m_pool;

	protected IProcessObjectsPoolBase() {
		m_pool = new GenericKeyedObjectPool<K, V>(new BaseKeyedPooledObjectFactory<K, V>() {
			@Override
			public V create(final K key) throws Exception {
				fire(IProcessObjectsPoolEvents.BEFORE_MAKE_OBJECT_EVENT, m_currentBorrower.get());
				final V value = IProcessObjectsPoolBase.this.makeObject(key);
				fire(IProcessObjectsPoolEvents.AFTER_MAKE_OBJECT_EVENT, m_currentBorrower.get());
				return value;
			}

			@Override
			public PooledObject<V> wrap(final V value) {
				return new DefaultPooledObject<V>(value);
			}

			@Override
			public void destroyObject(final K key, final PooledObject<V> p) throws Exception {
				fire(IProcessObjectsPoolEvents.PURGE_OBJECT_EVENT, null);
				purgeObject(p.getObject());
			}
		});
		m_pool.setMaxTotalPerKey(-1);
		m_pool.setMaxTotal(-1);
	}

	/** Makes a new object for the key. */
	protected abstract V makeObject(K key) throws Exception;

	/** Closes an object that leaves the pool. */
	protected abstract void purgeObject(V value) throws Exception;

	public void subscribe(final IProcessObserverEntry entry) {
		synchronized (m_entries) {
			m_entries.add(entry);
		}
	}

	public void unsubscribe(final IProcessObserverEntry entry) {
		synchronized (m_entries) {
			m_entries.remove(entry);
		}
	}

	/**
	 * Lends an object for the key to the borrower, making one when none is idle.
	 *
	 * @return the key and the object lent
	 */
	public Map.Entry<K, Object> borrowObject(final K key, final Object borrower) throws Exception {
		m_currentBorrower.set(borrower);
		try {
			final V value = m_pool.borrowObject(key);
			synchronized (m_borrowed) {
				Map<Object, V> byBorrower = m_borrowed.get(key);
				if (byBorrower == null) {
					byBorrower = new IdentityHashMap<Object, V>();
					m_borrowed.put(key, byBorrower);
				}
				byBorrower.put(borrower, value);
			}
			fire(IProcessObjectsPoolEvents.ON_BORROW_OBJECT_EVENT, borrower);
			return new AbstractMap.SimpleImmutableEntry<K, Object>(key, value);
		} finally {
			m_currentBorrower.remove();
		}
	}

	/** Takes back the object that the borrower holds for the key, if any. */
	public void returnObject(final K key, final Object borrower) {
		final V value;
		synchronized (m_borrowed) {
			final Map<Object, V> byBorrower = m_borrowed.get(key);
			value = byBorrower == null ? null : byBorrower.remove(borrower);
			if (byBorrower != null && byBorrower.isEmpty()) {
				m_borrowed.remove(key);
			}
		}
		if (value != null) {
			m_pool.returnObject(key, value);
		}
	}

	/** Closes every idle object. */
	public void clear() {
		m_pool.clear();
	}

	private void fire(final IProcessObjectsPoolEvents event, final Object borrower) {
		final List<IProcessObserverEntry> entries;
		synchronized (m_entries) {
			entries = new ArrayList<IProcessObserverEntry>(m_entries);
		}
		for (final IProcessObserverEntry entry : entries) {
			if (borrower == null || entry.m_listener == borrower) {
				entry.fire(event);
			}
		}
	}
}
