package com.talnoro.ghTester.performance.db;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Key lookup to prevent database access.
 */
public class DbKeyManager {
	// This object keeps track of the found primary keys and is thread safe.
	private final Map<String, Long> m_keyMaps = new ConcurrentHashMap<String, Long>();
	
	/**
	 * Get the primary key.
	 * 
	 * @param table the table name
	 * @param keys the keys, in order
	 * @return the value, or -1 if no primary key has been registered for the keys given.
	 */
	public long get(String table, Object... keys) {
		// Because -1 means "not registered", a stored value of -1 reads back the same as a missing
		// key.
		Long value = m_keyMaps.get(getKey(table, keys));
		if (value != null) {
			return value;
		}
		return -1;
	}
	
	/**
	 * Set/Override the primary key.
	 * 
	 * @param table the table name
	 * @param value the value
	 * @param keys the keys, in order
	 */
	public void put(String table, long value, Object... keys) {
		// Thread safe: the map is a ConcurrentHashMap shared by all callers.
		m_keyMaps.put(getKey(table, keys), value);
	}
	
	/**
	 * Get the key for the given values in order.
	 * 
	 * @param table the table name
	 * @param keys the keys, in order
	 * @return the look up key
	 */
	private String getKey(String table, Object... keys) {
		// For example, getKey("t", "a", 5) gives "t-a~5~". The key order matters, and every key
		// must be non-null because toString() is called on it.
		String key = table + "-";
		for (Object s : keys) {
			key += s.toString() + "~";
		}
		return key;
	}
}
