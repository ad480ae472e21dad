package com.talnoro.ghTester.spiplugins.schema;

import com.ibm.rational.rit.spi.common.type.TypeReference;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The part that simple and complex type builders share: the type's namespace and name, and the
 * properties added to it, in the order they were added. The "description" property is the type's
 * description.
 */
abstract class TypeBuilderImpl implements TypeReference {

	private static final String DESCRIPTION = "description";

	private final String namespace;
	private final String name;
	private final Map<String, String> properties = new LinkedHashMap<>();

	TypeBuilderImpl(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	@Override
	public String getNamespace() {
		return namespace;
	}

	@Override
	public String getName() {
		return name;
	}

	/** @return this builder; a property of the same name is replaced */
	public Object addProperty(String key, String value) {
		properties.put(key, value);
		return this;
	}

	Map<String, String> getProperties() {
		return properties;
	}

	String getDescription() {
		return properties.get(DESCRIPTION);
	}
}
