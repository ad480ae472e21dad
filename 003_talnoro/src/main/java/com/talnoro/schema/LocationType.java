package com.talnoro.schema;

/** Where a schema source reads its schema from, as {@link SchemaSource#getSourceType()} gives it. */
public enum LocationType {
	FILE, URL, UDDI, INLINE
}
