/*
 * Keeps fields in a list in the order they are added. Lookups by name scan that list and return
 * the first match, so duplicate names can be added but only the first is reachable by name. Child
 * messages are fields whose value is a message.
 */
package com.talnoro.a3.a3core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * A message held as a list of fields. Two messages are equal when their fields are equal, one by
 * one in order.
 */
public class DefaultMessage implements Message {

	private final List<MessageField> m_fields = new ArrayList<>();

	public DefaultMessage() {
	}

	@Override
	public void add(final MessageField field) {
		m_fields.add(field);
	}

	@Override
	public Message addChildMessage(final String name, final Message child) {
		// A null child is replaced by a new empty message. The message actually stored is returned
		// so the caller can fill it.
		final Message message = child != null ? child : new DefaultMessage();
		add(new MessageField(name, message));
		return message;
	}

	@Override
	public MessageField get(final int index) {
		return m_fields.get(index);
	}

	@Override
	public MessageField get(final String name) {
		for (final MessageField field : m_fields) {
			// Objects.equals lets a null name find the first field that has no name.
			if (Objects.equals(name, field.getName())) {
				return field;
			}
		}
		return null;
	}

	@Override
	public MessageField getChild(final String name) {
		return get(name);
	}

	@Override
	public Message getChildMessage(final String name) {
		final MessageField field = get(name);
		// Returns null both when no field has the name and when the first field with that name
		// holds a plain value.
		return field != null && field.containsMessage() ? (Message) field.getValue() : null;
	}

	@Override
	public String getChildString(final String name) {
		final MessageField field = get(name);
		return field == null || field.getValue() == null ? null : field.getValue().toString();
	}

	@Override
	public MessageField remove(final int index) {
		return m_fields.remove(index);
	}

	@Override
	public MessageField remove(final String name) {
		final MessageField field = get(name);
		if (field != null) {
			// Only the first field with the name is removed; later fields with the same name stay.
			m_fields.remove(field);
		}
		return field;
	}

	@Override
	public int size() {
		return m_fields.size();
	}

	@Override
	public boolean equals(final Object obj) {
		// Accepts any Message implementation, comparing through size() and get(int) rather than
		// the internal list.
		if (!(obj instanceof Message)) {
			return false;
		}
		final Message other = (Message) obj;
		if (other.size() != size()) {
			return false;
		}
		for (int i = 0; i < size(); i++) {
			if (!get(i).equals(other.get(i))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		return m_fields.hashCode();
	}

	@Override
	public String toString() {
		return m_fields.toString();
	}

	@Override
	public Iterator<MessageField> iterator() {
		return m_fields.iterator();
	}
}
