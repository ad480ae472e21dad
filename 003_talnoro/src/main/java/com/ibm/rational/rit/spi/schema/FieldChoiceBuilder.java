/*
 * Builds a choice inside a schema type. Fields are added by name, with or without a namespace,
 * typed either by a built-in Type or by a TypeReference. Choices can nest.
 */
package com.ibm.rational.rit.spi.schema;

import com.ibm.rational.rit.spi.common.type.Type;
import com.ibm.rational.rit.spi.common.type.TypeReference;

/** A choice of fields, one of which a message holds. */
public interface FieldChoiceBuilder {

	FieldBuilder addField(String name, Type type);

	FieldBuilder addField(String namespace, String name, Type type);

	FieldBuilder addField(String name, TypeReference type);

	FieldBuilder addField(String namespace, String name, TypeReference type);

	FieldChoiceBuilder addChoice();

	/**
	 * Unlike addField, these occurrence setters return FieldChoiceBuilder, which lets calls on a
	 * choice be chained.
	 */
	FieldChoiceBuilder maxOccurs(int occurences);

	FieldChoiceBuilder minOccurs(int occurences);

	FieldChoiceBuilder defaultOccurs(int occurences);
}
