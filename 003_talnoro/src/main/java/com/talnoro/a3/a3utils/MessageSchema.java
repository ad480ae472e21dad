package com.talnoro.a3.a3utils;

import com.talnoro.schema.SchemaType;

/**
 * The schemas that a message formatter's messages follow: the formatter, the types of schema it
 * reads and, where it has one, its own schema source.
 */
public interface MessageSchema {

	/** @return the ID of the message formatter */
	String getMessageFormatterID();

	/** @return the types of schema, or null when there are none */
	SchemaType[] getSupportedSchemaTypes();

	/** @return the ID of the formatter's own schema source, or null */
	String getSchemaSourceID();
}
