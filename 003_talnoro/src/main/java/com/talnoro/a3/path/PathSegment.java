package com.talnoro.a3.path;

import java.util.Objects;

/**
 * A path segment. Its text is the name, followed by {@code [n]} for an occurrence after the first
 * and {@code [*]} for all occurrences; a {@code /}, {@code [} or {@code \} in the name is
 * written with a {@code \} before it.
 */
final class PathSegment implements IPathSegment {

	static final int ALL = -1;

	private final String m_name;
	private final int m_occurrence;

	PathSegment(final String name, final int occurrence) {
		m_name = name;
		m_occurrence = occurrence;
	}

	@Override
	public String name() {
		return m_name;
	}

	@Override
	public Integer occurrence() {
		return m_occurrence == ALL ? null : m_occurrence;
	}

	@Override
	public boolean isUnique() {
		return m_occurrence != ALL;
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof IPathSegment)) {
			return false;
		}
		final IPathSegment other = (IPathSegment) obj;
		return isUnique() == other.isUnique() && Objects.equals(occurrence(), other.occurrence()) && Objects.equals(m_name, other.name());
	}

	@Override
	public int hashCode() {
		return Objects.hash(m_name, m_occurrence);
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		for (final char c : String.valueOf(m_name).toCharArray()) {
			if (c == '/' || c == '[' || c == '\\') {
				sb.append('\\');
			}
			sb.append(c);
		}
		if (m_occurrence == ALL) {
			sb.append("[*]");
		} else if (m_occurrence > 0) {
			sb.append('[').append(m_occurrence).append(']');
		}
		return sb.toString();
	}
}
