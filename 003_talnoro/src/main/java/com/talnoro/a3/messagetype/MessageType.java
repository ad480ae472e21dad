package com.talnoro.a3.messagetype;

import com.talnoro.schema.Root;
import com.talnoro.schema.SchemaType;

/**
 * A kind of message that a transport's header pane offers (XML, bytes, an SAP function, ...): the
 * schemas its body may have and the root a new body starts from.
 */
public interface MessageType {

	String getID();

	String getDisplayName();

	/** @return the schema types the body may have, or null for any */
	SchemaType[] getSchemaTypes();

	/** @return the schema to use, given the one currently chosen (which may be kept) */
	String getSchema(String currentSchemaName);

	/** @return the root a new body of the schema starts from, or null */
	Root getDefaultRoot(String schemaName);
}
