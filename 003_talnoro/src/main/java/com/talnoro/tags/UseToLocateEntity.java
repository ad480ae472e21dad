package com.talnoro.tags;

/** A value stored into a data model tag only to find the entity it belongs to, not to change it. */
public final class UseToLocateEntity {

	private final Object m_value;

	public UseToLocateEntity(final Object value) {
		m_value = value;
	}

	public Object getValue() {
		return m_value;
	}

	@Override
	public String toString() {
		return String.valueOf(m_value);
	}
}
