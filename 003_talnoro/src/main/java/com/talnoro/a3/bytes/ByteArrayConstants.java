package com.talnoro.a3.bytes;

import com.talnoro.schema.SchemaType;

/**
 * Constants of the byte array schemas.
 */
public final class ByteArrayConstants {

	/** The schema type of byte array schemas written inline in a message. */
	public static final SchemaType INLINE_SCHEMA_TYPE = new SchemaType("Inline Bytes", null);

	private ByteArrayConstants() {
	}
}
