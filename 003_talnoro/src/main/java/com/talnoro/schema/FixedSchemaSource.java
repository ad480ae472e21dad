package com.talnoro.schema;

import com.talnoro.config.SimpleXMLConfig;

import java.io.InputStream;
import java.net.URL;

/**
 * A schema that ships with the program: a saved schema (a .gsc file, as
 * {@link Schema#saveState(Schema, SimpleXMLConfig)} writes it) read from {@link #getURL()}. The
 * source's ID is the type's text.
 */
public abstract class FixedSchemaSource extends AbstractSchemaSource {

	private final SchemaType m_type;

	protected FixedSchemaSource(final SchemaType type) {
		super(type.text());
		m_type = type;
	}

	@Override
	public SchemaType getType() {
		return m_type;
	}

	/** @return where the saved schema is */
	protected abstract URL getURL();

	@Override
	protected Schema refreshSchema(final SchemaWarningHandler handler) throws Exception {
		final URL url = getURL();
		if (url == null) {
			throw new IllegalStateException("No schema resource for " + getID());
		}
		try (InputStream in = url.openStream()) {
			return Schema.restoreState(SimpleXMLConfig.create(in));
		}
	}
}
