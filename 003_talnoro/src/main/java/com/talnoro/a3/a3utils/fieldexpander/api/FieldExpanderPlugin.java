package com.talnoro.a3.a3utils.fieldexpander.api;

import com.talnoro.schema.SchemaType;

/**
 * A field expander that an A3 plug-in contributes at {@link #EXTENSION_POINT_ID}: its ID, the
 * factory of its expanders, and the type of the schemas its content follows.
 */
public class FieldExpanderPlugin {

	public static final Class<FieldExpanderPlugin> EXTENSION_POINT_ID = FieldExpanderPlugin.class;

	private final String m_id;
	private final IFieldExpanderFactory m_factory;
	private final SchemaType m_schemaType;

	public FieldExpanderPlugin(final String id, final IFieldExpanderFactory factory, final SchemaType schemaType) {
		m_id = id;
		m_factory = factory;
		m_schemaType = schemaType;
	}

	public String getID() {
		return m_id;
	}

	public IFieldExpanderFactory getFactory() {
		return m_factory;
	}

	/** @return the type of the schemas the content follows, or null when it follows none */
	public SchemaType getSchemaType() {
		return m_schemaType;
	}
}
