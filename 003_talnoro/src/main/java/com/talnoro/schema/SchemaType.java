package com.talnoro.schema;

import java.util.Objects;

/**
 * The kind of a schema, such as XSD or SAP IDoc: its text is its identity, and its display name is
 * what the user sees.
 */
public class SchemaType {

	private final String m_text;
	private final String m_displayName;

	public SchemaType(final String text) {
		this(text, null);
	}

	public SchemaType(final String text, final String displayName) {
		m_text = text;
		m_displayName = displayName;
	}

	public String text() {
		return m_text;
	}

	/** @return the display name, or the text when none is given */
	public String getDisplayName() {
		return m_displayName != null ? m_displayName : m_text;
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof SchemaType && Objects.equals(m_text, ((SchemaType) obj).m_text);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(m_text);
	}

	@Override
	public String toString() {
		return m_text;
	}
}
