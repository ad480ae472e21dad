package com.talnoro.schema;

/** Creates the elements of a schema. */
public final class SchemaElementFactory {

	private SchemaElementFactory() {
	}

	public static Schema createSchema() {
		return new Schema();
	}

	public static Definition createDefinition() {
		return new Definition();
	}

	public static ArrayDefinition createArrayDefinition() {
		return new ArrayDefinition();
	}

	public static AssocDef createAssocDef() {
		return new AssocDef();
	}

	/** @param id the ID of the definition that the root builds */
	public static Root createRoot(final String id) {
		final Root root = new Root();
		root.setID(id);
		return root;
	}

	/**
	 * @param id the ID that fields use, such as "#swNumeric"
	 * @param coreID the native type's scalar ID, such as "#Double"
	 */
	public static Scalar createScalar(final String id, final String coreID) {
		return new Scalar(id, coreID);
	}
}
