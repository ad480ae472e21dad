package com.talnoro.a3.xml.schema;

import com.talnoro.schema.SchemaSource;

/**
 * A schema source read from a document outside the program, a file or a URL, that
 * {@link #getURI()} names; the schema analysis reads that document again.
 */
public interface ExternalSchemaSource extends SchemaSource {
}
