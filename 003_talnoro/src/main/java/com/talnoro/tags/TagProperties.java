package com.talnoro.tags;

import java.util.LinkedHashMap;
import java.util.Map;

/** Named flags and values that say how a user tag is created and used. */
public class TagProperties {

	private final Map<String, Object> m_properties = new LinkedHashMap<String, Object>();

	public void putProperty(final String name, final Object value) {
		m_properties.put(name, value);
	}

	public Object getProperty(final String name) {
		return m_properties.get(name);
	}

	/** True only where the property holds Boolean.TRUE or the text "true". */
	public boolean isSet(final String name) {
		return Boolean.parseBoolean(String.valueOf(m_properties.get(name)));
	}

	public Map<String, Object> asMap() {
		return m_properties;
	}

	public TagProperties copyOf() {
		final TagProperties ret = new TagProperties();
		ret.m_properties.putAll(m_properties);
		return ret;
	}
}
