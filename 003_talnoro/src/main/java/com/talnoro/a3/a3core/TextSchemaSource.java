package com.talnoro.a3.a3core;

import com.talnoro.schema.SchemaType;

/**
 * The schema of messages that are plain text.
 */
public final class TextSchemaSource {

	public static final SchemaType SCHEMA_TYPE = new SchemaType("Text", null);

	private TextSchemaSource() {
	}
}
