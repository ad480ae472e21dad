package com.talnoro.a3.xml.schema;

import com.talnoro.schema.SchemaSource;

import java.net.URI;

/**
 * A schema source read from a document outside the program, a file or a URL, that
 * {@link #getURI()} names; the schema analysis reads that document again.
 */
public interface ExternalSchemaSource extends SchemaSource {

	/** @return the document that the schema is read from, as the user gave it */
	default String getExternalReference() {
		final URI uri = getURI();
		return uri == null ? null : uri.toString();
	}
}
