package com.talnoro.a3.a3core;

import com.talnoro.schema.SchemaType;

/**
 * The schema of messages that are raw bytes.
 */
public final class RawByteArraySchemaSource {

	public static final SchemaType SCHEMA_TYPE = new SchemaType("Byte Array", null);

	private RawByteArraySchemaSource() {
	}
}
