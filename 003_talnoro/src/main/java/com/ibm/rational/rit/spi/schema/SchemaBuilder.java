package com.ibm.rational.rit.spi.schema;

import com.ibm.rational.rit.spi.common.type.JavaTypes;

/** Builds a schema: its name, properties and types. Type names are unique in their namespace. */
public interface SchemaBuilder {

	void setName(String name);

	void setProperty(String name, String value);

	ComplexTypeBuilder addComplexType(String name);

	ComplexTypeBuilder addComplexType(String namespace, String name);

	SimpleTypeBuilder addSimpleType(JavaTypes basedOn, String name);

	SimpleTypeBuilder addSimpleType(JavaTypes derivedFrom, String namespace, String name);
}
