/*
 * Ties the XML Schema type of XMLSchemaSourceConstants to the descriptor that shows it: its name,
 * icon, description and messaging category.
 */
package com.talnoro.schema.spi.xml;

import com.talnoro.schema.SchemaTypeDescriptor;
import com.talnoro.schema.SchemaTypePlugin;

/** Registers the XML Schema (XSD) schema type. */
public class XMLSchemaPlugin extends SchemaTypePlugin {

	/**
	 * Static, so it can be used without a plugin; its name "XSD" matches the name of
	 * XML_SCHEMA_TYPE.
	 */
	public static final SchemaTypeDescriptor XSD_SCHEMA_TYPE_DESCRIPTOR = new SchemaTypeDescriptor("XSD",
			"com/talnoro/schema/spi/xml/xsd.png", "XML Schema documents (.xsd): one root for each global element",
			SchemaTypeDescriptor.SchemaCategory.Messaging);

	public XMLSchemaPlugin() {
		super(XMLSchemaSourceConstants.XML_SCHEMA_TYPE, XSD_SCHEMA_TYPE_DESCRIPTOR, false);
	}
}
