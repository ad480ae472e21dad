package com.talnoro.schema;

import java.util.ArrayList;
import java.util.Collection;

/** The properties chosen for a message built from a schema root, such as a WSDL binding. */
public class SchemaProperties extends ArrayList<SchemaProperty> {

	private static final long serialVersionUID = 1L;

	public SchemaProperties() {
	}

	/** A copy of the properties given, in their order. */
	public SchemaProperties(final Collection<? extends SchemaProperty> properties) {
		super(properties);
	}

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
