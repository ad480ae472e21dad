/*
 * Presents a String-keyed map as if its keys lacked the "DATAMODEL/" prefix: get("x"), put("x", v)
 * and containsKey("x") all act on the key "DATAMODEL/x".
 */
package com.talnoro.ghTester.runtime.actions.script;

import java.util.AbstractMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MapKeyDecorator extends AbstractMap<String, Object> {
	private final Map<String, Object> m_decoratedMap;

	public MapKeyDecorator(final Map<String, Object> map) {
		m_decoratedMap = map;
	}

	@Override
	public Set<java.util.Map.Entry<String, Object>> entrySet() {
		// A new set is built on each call, so later changes to the map are not reflected in it.
		Set<java.util.Map.Entry<String, Object>> entrySet = new HashSet<Map.Entry<String, Object>>();
		for (java.util.Map.Entry<String, Object> entry : this.m_decoratedMap
				.entrySet()) {
			// Entries keep their prefixed keys here, so iteration yields "DATAMODEL/x" while get
			// expects "x".
			if (entry.getKey().startsWith("DATAMODEL/")) {
				entrySet.add(entry);
			}
		}
		return entrySet;
	}

	@Override
	public boolean containsKey(final Object key) {
		return m_decoratedMap.containsKey("DATAMODEL/" + key);
	}

	@Override
	public Object get(final Object key) {
		return m_decoratedMap.get("DATAMODEL/" + key);
	}

	@Override
	public Object put(final String key, final Object value) {
		return m_decoratedMap.put("DATAMODEL/" + key, value);
	}

}
