package com.talnoro.schema;

/**
 * Registers a schema type, and how it is shown, with the schema providers through the A3 plug-in
 * registry.
 */
public class SchemaTypePlugin {

	public static final Class<SchemaTypePlugin> EXTENSION_POINT_ID = SchemaTypePlugin.class;

	private final SchemaType m_schemaType;
	private final SchemaTypeDescriptor m_descriptor;
	private final boolean m_contributed;
	private final SchemaType m_parentType;

	public SchemaTypePlugin(final SchemaType schemaType, final SchemaTypeDescriptor descriptor, final boolean contributed) {
		this(schemaType, descriptor, contributed, null);
	}

	/**
	 * @param contributed true for a type that a plug-in contributes at run time (SPI)
	 * @param parentType the type that this one is a sub-type of, or null
	 */
	public SchemaTypePlugin(final SchemaType schemaType, final SchemaTypeDescriptor descriptor, final boolean contributed,
			final SchemaType parentType) {
		m_schemaType = schemaType;
		m_descriptor = descriptor;
		m_contributed = contributed;
		m_parentType = parentType;
	}

	public SchemaType getSchemaType() {
		return m_schemaType;
	}

	public SchemaTypeDescriptor getDescriptor() {
		return m_descriptor;
	}

	public boolean isContributed() {
		return m_contributed;
	}

	public SchemaType getParentType() {
		return m_parentType;
	}
}
