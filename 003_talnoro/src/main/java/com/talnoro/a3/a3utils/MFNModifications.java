package com.talnoro.a3.a3utils;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * The optional fields to leave out of a message to send, noted while its field actions ran
 * ({@link MessageFieldConversionUtils#createMessageFieldRemovingOptionalFields}).
 */
public class MFNModifications implements MFNModificationListener {

	private final Set<MessageFieldNode> m_removed = Collections.newSetFromMap(new IdentityHashMap<>());

	@Override
	public void removeOptionalField(final MessageFieldNode node) {
		m_removed.add(node);
	}

	public boolean isRemoved(final MessageFieldNode node) {
		return m_removed.contains(node);
	}
}
