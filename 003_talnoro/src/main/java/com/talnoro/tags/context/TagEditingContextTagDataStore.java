package com.talnoro.tags.context;

import com.talnoro.tags.ForwardingTagDataStore;
import com.talnoro.tags.TagDataStore;

/** A store used while an expression is edited; it forwards to the resource's store, which delegate() gives back. */
public class TagEditingContextTagDataStore extends ForwardingTagDataStore {

	private final TagDataStore m_delegate;

	public TagEditingContextTagDataStore(final TagDataStore delegate) {
		m_delegate = delegate;
	}

	@Override
	public TagDataStore delegate() {
		return m_delegate;
	}
}
