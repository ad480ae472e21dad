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

	/**
	 * @param registryKey the UDDI key of the binding that a schema was read through, such as
	 *            "uddi:example.com:orderbinding"
	 * @return the name that the key ends with; null for no key or one that is not a UDDI key
	 */
	public static String getUDDIDisplayName(final String registryKey) {
		if (registryKey == null || !registryKey.regionMatches(true, 0, "uddi:", 0, 5)) {
			return null;
		}
		final String name = registryKey.substring(registryKey.lastIndexOf(':') + 1);
		return name.isEmpty() ? null : name;
	}
}
