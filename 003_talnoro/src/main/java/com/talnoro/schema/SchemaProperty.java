package com.talnoro.schema;

import java.util.Objects;

/**
 * A named value of a schema or of one of its elements. The source category tells what part of
 * the source it came from, for example "service:port" in a WSDL.
 */
public class SchemaProperty {

	private final String m_name;
	private final String m_value;
	private final String m_sourceCategory;

	public SchemaProperty(final String name, final String value) {
		this(name, value, null);
	}

	public SchemaProperty(final String name, final String value, final String sourceCategory) {
		m_name = name;
		m_value = value;
		m_sourceCategory = sourceCategory;
	}

	/**
	 * @return the properties given; when there are none, the schema's own properties, or null
	 *         without a schema
	 */
	public static SchemaProperties orSchemaDefaults(final SchemaProperties properties, final Schema schema) {
		if (properties != null && !properties.isEmpty() || schema == null) {
			return properties;
		}
		return Schema.toSchemaProperties(schema);
	}

	public String getName() {
		return m_name;
	}

	public String getValue() {
		return m_value;
	}

	public String getSourceCategory() {
		return m_sourceCategory;
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof SchemaProperty)) {
			return false;
		}
		final SchemaProperty other = (SchemaProperty) obj;
		return Objects.equals(m_name, other.m_name) && Objects.equals(m_value, other.m_value)
				&& Objects.equals(m_sourceCategory, other.m_sourceCategory);
	}

	@Override
	public int hashCode() {
		return Objects.hash(m_name, m_value, m_sourceCategory);
	}

	@Override
	public String toString() {
		return m_name + "=" + m_value;
	}
}
