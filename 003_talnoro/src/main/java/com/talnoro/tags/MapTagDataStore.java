package com.talnoro.tags;

import java.util.Map;

/**
 * A store over a map of tag values: it starts with one user tag per entry, and every value
 * written (a tag that is not there yet is created) is written through to the map.
 */
public class MapTagDataStore extends DefaultTagDataStore {

	private final Map<String, Object> m_map;

	public MapTagDataStore(final Map<String, Object> map) {
		m_map = map;
		for (final Map.Entry<String, Object> e : map.entrySet()) {
			super.add(X_newTag(e.getKey(), e.getValue()));
		}
	}

	private Tag X_newTag(final String name, final Object value) {
		final Tag tag = com.talnoro.tags.user.UserTagFactory.create(new TagProperties()).createTag(name);
		tag.setDefaultValue(value);
		return tag;
	}

	@Override
	public void add(final Tag tag) {
		super.add(tag);
		m_map.put(tag.getName(), tag.getValue());
	}

	@Override
	public void remove(final String name) {
		super.remove(name);
		m_map.remove(name);
	}

	@Override
	public void setValue(final String name, final Object value) {
		if (!contains(name)) {
			super.add(X_newTag(name, null));
		}
		super.setValue(name, value);
		m_map.put(name, value);
	}
}
