package com.talnoro.a3.a3utils.fieldexpander.api;

import java.util.HashMap;
import java.util.Map;

import com.talnoro.config.Config;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaSource;

/**
 * What a field expander needs to expand one field: the expander's ID, the schema and root that
 * the content follows, and the expander's own properties by name.
 */
public class FieldExpanderProperties {

	private static final String ID = "id";
	private static final String SCHEMA = "schema";
	private static final String ROOT = "root";
	private static final String PROPERTIES = "properties";

	private final SchemaProvider m_schemaProvider;
	private String m_id;
	private String m_schemaName;
	private String m_root;
	private final Map<String, String> m_properties = new HashMap<>();

	/**
	 * @param schemaProvider where the schema is looked up by name, or null
	 * @param id the ID of the field expander
	 */
	public FieldExpanderProperties(final SchemaProvider schemaProvider, final String id) {
		m_schemaProvider = schemaProvider;
		m_id = id;
	}

	public FieldExpanderProperties(final FieldExpanderProperties other) {
		this(other.m_schemaProvider, other.m_id);
		m_schemaName = other.m_schemaName;
		m_root = other.m_root;
		m_properties.putAll(other.m_properties);
	}

	/** @return a copy of these properties that looks its schema up in that provider */
	public FieldExpanderProperties copyFor(final SchemaProvider schemaProvider) {
		final FieldExpanderProperties copy = new FieldExpanderProperties(schemaProvider, m_id);
		copy.m_schemaName = m_schemaName;
		copy.m_root = m_root;
		copy.m_properties.putAll(m_properties);
		return copy;
	}

	public String getId() {
		return m_id;
	}

	/** @return the expander's property, or null */
	public String get(final String name) {
		return m_properties.get(name);
	}

	public String getSchemaName() {
		return m_schemaName;
	}

	public void setSchemaName(final String schemaName) {
		m_schemaName = schemaName;
	}

	public String getRoot() {
		return m_root;
	}

	public void setRoot(final String root) {
		m_root = root;
	}

	/** @return the schema of that name, or null when there is no name or no provider */
	public Schema getSchema() {
		return m_schemaProvider == null || m_schemaName == null ? null : m_schemaProvider.getSchema(m_schemaName);
	}

	/** @return the source of the schema of that name, or null when there is no name or no provider */
	public SchemaSource getSchemaSource() {
		return m_schemaProvider == null || m_schemaName == null ? null : m_schemaProvider.getSource(m_schemaName);
	}

	/** Reads what {@link #saveTo(Config)} wrote. */
	public void loadFrom(final Config config) {
		m_id = config.getString(ID, m_id);
		m_schemaName = config.getString(SCHEMA);
		m_root = config.getString(ROOT);
		m_properties.clear();
		final Config properties = config.getChild(PROPERTIES);
		if (properties != null) {
			m_properties.putAll(properties.getParameters());
		}
	}

	public void saveTo(final Config config) {
		config.set(ID, m_id);
		config.set(SCHEMA, m_schemaName);
		config.set(ROOT, m_root);
		if (!m_properties.isEmpty()) {
			final Config properties = config.createNew(PROPERTIES);
			m_properties.forEach(properties::set);
			config.addChild(properties);
		}
	}
}
