package com.talnoro.schema.factory.swing;

import com.talnoro.schema.SchemaType;

import java.util.Collection;
import java.util.Collections;

/** The factory of sources that read their schema from files of some extensions, or URLs. */
public abstract class ExternalSchemaSourceFactory extends SchemaSourceFactory {

	private final Collection<String> m_extensions;

	protected ExternalSchemaSourceFactory(final SchemaType schemaType, final Collection<String> extensions) {
		super(schemaType);
		m_extensions = extensions == null ? Collections.<String>emptyList() : extensions;
	}

	/** @return the extensions of the files that hold schemas of this type, without the dot */
	public Collection<String> getExtensions() {
		return m_extensions;
	}
}
