package com.talnoro.a3.a3core;

import com.talnoro.schema.SchemaType;

/**
 * The schema of messages that are maps of named values.
 */
public final class MapSchemaSource {

	public static final SchemaType MAP_SCHEMA_TYPE = new SchemaType("Map", null);

	private MapSchemaSource() {
	}
}
