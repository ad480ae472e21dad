package com.talnoro.tags;

import java.util.LinkedHashMap;
import java.util.Map;

/** Tag values recorded at one point, put back into a store by restore. */
public class TagSnapshotRestore {

	private final Map<String, Object> m_values;

	public TagSnapshotRestore(final Map<String, Object> values) {
		m_values = new LinkedHashMap<String, Object>(values);
	}

	/** Sets each recorded tag that the store still holds back to its recorded value. */
	public void restore(final TagDataStore store) {
		for (final Map.Entry<String, Object> e : m_values.entrySet()) {
			if (store.contains(e.getKey())) {
				store.setValue(e.getKey(), e.getValue());
			}
		}
	}
}
