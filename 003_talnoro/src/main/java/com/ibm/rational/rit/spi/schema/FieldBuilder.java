package com.ibm.rational.rit.spi.schema;

/** A field of a complex type or choice. */
public interface FieldBuilder {

	FieldBuilder maxOccurs(int occurences);

	FieldBuilder minOccurs(int occurences);

	FieldBuilder defaultOccurs(int occurences);

	FieldBuilder defaultValue(String value);
}
