package com.talnoro.schema;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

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

	/**
	 * @return the types with the sub-types that the provider's plug-ins give each; null when no
	 *         type is given
	 */
	public static SchemaType[] toResolvedSchemaTypes(final SchemaProvider provider, final SchemaType[] types) {
		if (types == null || types.length == 0) {
			return null;
		}
		final Set<SchemaType> resolved = new LinkedHashSet<SchemaType>();
		for (final SchemaType type : types) {
			resolved.add(type);
			resolved.addAll(provider.getSubSchemaTypes(type));
		}
		return resolved.toArray(new SchemaType[0]);
	}
}
