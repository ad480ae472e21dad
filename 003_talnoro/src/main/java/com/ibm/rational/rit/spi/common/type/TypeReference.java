package com.ibm.rational.rit.spi.common.type;

/** A named type a schema field can have: a built-in one or a type the schema provider builds. */
public interface TypeReference {

	/** @return the namespace, or null for none */
	String getNamespace();

	String getName();
}
