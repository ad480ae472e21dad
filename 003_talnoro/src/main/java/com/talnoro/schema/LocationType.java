package com.talnoro.schema;

/** Where a schema source reads its schema from, as {@link SchemaSource#getSourceType()} gives it. */
public final class LocationType {

	public static final short FILE = 0;
	public static final short URL = 1;
	public static final short UDDI = 2;
	public static final short INLINE = 3;

	private LocationType() {
	}
}
