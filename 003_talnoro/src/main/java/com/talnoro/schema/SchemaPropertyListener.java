package com.talnoro.schema;

/**
 * Takes the properties that applying a schema and root brings (a SOAP action, a port address) to
 * the message that the schema is applied to.
 */
public interface SchemaPropertyListener {

	/** Told the properties of the schema and root just applied. */
	void schemaPropertiesApplied(SchemaProperties properties);
}
