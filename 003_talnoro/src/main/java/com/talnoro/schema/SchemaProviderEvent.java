package com.talnoro.schema;

/** A change of a schema provider: a source added or removed, or a schema built again. */
public class SchemaProviderEvent {

	public enum Type {
		SCHEMA_SOURCE_ADDDED, SCHEMA_SOURCE_REMOVED, SCHEMA_REFRESHED
	}

	private final SchemaProvider m_provider;
	private final Type m_type;
	private final SchemaSource m_source;

	public SchemaProviderEvent(final SchemaProvider provider, final Type type, final SchemaSource source) {
		m_provider = provider;
		m_type = type;
		m_source = source;
	}

	public SchemaProvider getSchemaProvider() {
		return m_provider;
	}

	public Type getType() {
		return m_type;
	}

	public SchemaSource getSchemaSource() {
		return m_source;
	}
}
