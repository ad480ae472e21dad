package com.talnoro.schema;

/** The simple types of a schema. */
public class Scalars extends SchemaElement<Scalar> {

	public boolean containsScalar(final String id) {
		for (final Scalar scalar : getChildrenRO()) {
			if (scalar.getID().equals(id)) {
				return true;
			}
		}
		return false;
	}
}
