package com.talnoro.a3.a3utils.compiletypes;

import com.talnoro.type.Type;

/**
 * The type that a node's content is compiled to, as a native type number; stored as that number.
 */
public final class ContentType {

	private final int m_type;

	private ContentType(final int type) {
		m_type = type;
	}

	public static ContentType valueOf(final Type type) {
		return new ContentType(type.getType());
	}

	/** @return the content type that {@link #toString()} gave */
	public static ContentType valueOf(final String stored) {
		return new ContentType(Integer.parseInt(stored));
	}

	/** @return the native type number */
	public int getType() {
		return m_type;
	}

	@Override
	public boolean equals(final Object other) {
		return other instanceof ContentType && ((ContentType) other).m_type == m_type;
	}

	@Override
	public int hashCode() {
		return m_type;
	}

	@Override
	public String toString() {
		return String.valueOf(m_type);
	}
}
