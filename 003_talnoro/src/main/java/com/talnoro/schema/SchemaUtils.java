package com.talnoro.schema;

/** Helpers that build parts of schemas. */
public final class SchemaUtils {

	private SchemaUtils() {
	}

	/**
	 * @return the schema's array definition with that ID, added when missing: one field, named and
	 *         typed by the element definition, that occurs between minOccurs and maxOccurs times
	 *         (-1: unbounded)
	 */
	public static ArrayDefinition addArrayDefinition(final Schema schema, final String id, final int maxOccurs, final int minOccurs,
			final String elementID) {
		final Definition existing = schema.getDefinitions().getChild(id);
		if (existing instanceof ArrayDefinition) {
			return (ArrayDefinition) existing;
		}
		final ArrayDefinition array = SchemaElementFactory.createArrayDefinition();
		array.setID(id);
		array.setName(id);
		array.setMetaType("array");
		final AssocDef element = SchemaElementFactory.createAssocDef();
		element.setID(elementID);
		element.setName(elementID);
		element.setNameFixed(true);
		element.setMinOccurs(minOccurs);
		element.setMaxOccurs(maxOccurs);
		array.addChild(element);
		array.setMinChild(minOccurs);
		array.setMaxChild(maxOccurs);
		schema.getDefinitions().addChild(array);
		return array;
	}
}
