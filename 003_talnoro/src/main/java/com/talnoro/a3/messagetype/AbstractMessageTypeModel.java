/*
 * Keeps message types in a list that subclasses fill through addMessageType, and finds a type by
 * walking that list in the order the types were added.
 */
package com.talnoro.a3.messagetype;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A model filled with {@link #addMessageType(MessageType)}.
 */
public abstract class AbstractMessageTypeModel implements MessageTypeModel {

	private final List<MessageType> m_types = new ArrayList<>();

	protected void addMessageType(final MessageType type) {
		m_types.add(type);
	}

	@Override
	public List<MessageType> getMessageTypes() {
		// The view is read-only and reflects types added later.
		return Collections.unmodifiableList(m_types);
	}

	@Override
	public MessageType getMessageType(final String id) {
		for (final MessageType type : m_types) {
			// If two types share an ID, the first one added wins; no match gives null.
			if (type.getID().equals(id)) {
				return type;
			}
		}
		return null;
	}
}
