/*
 * A HashMap that tells listeners of each put that adds a key or changes its value, and of each
 * remove of a present key. putAll goes through put, so each entry fires on its own. Listeners sit
 * in a copy-on-write list, so they may be added or removed while a notification runs.
 */
package com.talnoro.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A map that tells its listeners of each put and remove that changes a value.
 */
public class ObservableMap<K, V> extends HashMap<K, V> {

	private static final long serialVersionUID = 1L;

	private final transient CopyOnWriteArrayList<MapChangeListener> m_listeners = new CopyOnWriteArrayList<MapChangeListener>();

	public void addListener(final MapChangeListener listener) {
		// addIfAbsent stops a listener from being registered twice, so it hears each change once.
		m_listeners.addIfAbsent(listener);
	}

	public void removeListener(final MapChangeListener listener) {
		m_listeners.remove(listener);
	}

	@Override
	public V put(final K key, final V value) {
		// containsKey is needed because a null old value cannot tell a new key from one mapped to
		// null; put("a", null) on an empty map still fires.
		final boolean had = containsKey(key);
		final V old = super.put(key, value);
		if (!had || !Objects.equals(old, value)) {
			fire(key, old, value);
		}
		return old;
	}

	@Override
	public void putAll(final Map<? extends K, ? extends V> m) {
		for (final Map.Entry<? extends K, ? extends V> e : m.entrySet()) {
			put(e.getKey(), e.getValue());
		}
	}

	@Override
	public V remove(final Object key) {
		final boolean had = containsKey(key);
		final V old = super.remove(key);
		// Removing an absent key fires nothing.
		if (had) {
			fire(key, old, null);
		}
		return old;
	}

	private void fire(final Object key, final Object oldValue, final Object newValue) {
		if (m_listeners == null) {
			return; // during deserialisation or HashMap's own construction
		}
		final MapChangeListener.Change change = new MapChangeListener.Change(this, key, oldValue, newValue);
		for (final MapChangeListener l : m_listeners) {
			l.onChanged(change);
		}
	}
}
