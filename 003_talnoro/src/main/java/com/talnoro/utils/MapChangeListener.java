package com.talnoro.utils;

import java.util.Map;

/**
 * Told of each change to an {@link ObservableMap}.
 */
public interface MapChangeListener {

	void onChanged(Change change);

	/** One change: the key, its old and new values, and the map after the change. */
	final class Change {
		private final Map<?, ?> m_map;
		private final Object m_key;
		private final Object m_oldValue;
		private final Object m_newValue;

		public Change(final Map<?, ?> map, final Object key, final Object oldValue, final Object newValue) {
			m_map = map;
			m_key = key;
			m_oldValue = oldValue;
			m_newValue = newValue;
		}

		public Map<?, ?> getMap() {
			return m_map;
		}

		public Object getKey() {
			return m_key;
		}

		public Object getOldValue() {
			return m_oldValue;
		}

		public Object getNewValue() {
			return m_newValue;
		}
	}
}
