/*
 * Carries the store as the event source, together with the tag name and the kind of change.
 * getTagDataStore casts the source back, which holds because the only constructor takes a
 * TagDataStore.
 */
package com.talnoro.tags;

import java.util.EventObject;

/** A tag was added, removed or given a new value in a store. */
public class TagDataStoreEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public enum TagDataStoreEventType {
		VALUE_ADDED, VALUE_REMOVED, VALUE_UPDATED
	}

	private final String m_name;
	private final TagDataStoreEventType m_type;

	public TagDataStoreEvent(final TagDataStore source, final String name, final TagDataStoreEventType type) {
		super(source);
		m_name = name;
		m_type = type;
	}

	public String getName() {
		return m_name;
	}

	public TagDataStoreEventType getType() {
		return m_type;
	}

	public TagDataStore getTagDataStore() {
		return (TagDataStore) getSource();
	}
}
