package com.ibm.rational.rit.spi.schema;

import com.ibm.rational.rit.spi.common.type.Type;
import com.ibm.rational.rit.spi.common.type.TypeReference;

/** A type with fields; it can be a root of the schema, and fields can refer to it. */
public interface ComplexTypeBuilder extends TypeReference {

	FieldBuilder addField(String name, Type type);

	FieldBuilder addField(String namespace, String name, Type type);

	FieldBuilder addField(String name, TypeReference type);

	FieldBuilder addField(String namespace, String name, TypeReference type);

	FieldChoiceBuilder addChoice();

	RootBuilder makeRoot();
}
