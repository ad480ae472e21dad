package com.talnoro.schema;

import java.util.ArrayList;

/** The properties chosen for a message built from a schema root, such as a WSDL binding. */
public class SchemaProperties extends ArrayList<SchemaProperty> {

	private static final long serialVersionUID = 1L;

	/** @return the first property with that name, or null */
	public SchemaProperty get(final String name) {
		for (final SchemaProperty property : this) {
			if (property.getName().equals(name)) {
				return property;
			}
		}
		return null;
	}
}
