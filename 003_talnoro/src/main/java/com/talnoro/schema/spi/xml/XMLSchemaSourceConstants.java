package com.talnoro.schema.spi.xml;

import com.talnoro.schema.SchemaType;

/** The constants of the XML schema sources. */
public final class XMLSchemaSourceConstants {

	/** The type of the schemas read from XML Schema (XSD) documents. */
	public static final SchemaType XML_SCHEMA_TYPE = new SchemaType("XSD", "XML Schema");

	/** The schema name that messages of older projects carry for a plain XML field. */
	public static final String DEPRECATED_XML_FIELD_SCHEMA_NAME = "XML Field";

	private XMLSchemaSourceConstants() {
	}
}
