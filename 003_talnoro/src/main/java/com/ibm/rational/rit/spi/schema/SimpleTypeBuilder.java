package com.ibm.rational.rit.spi.schema;

import com.ibm.rational.rit.spi.common.type.TypeReference;

/** A type derived from a built-in type, restricted by its properties. */
public interface SimpleTypeBuilder extends TypeReference {

	SimpleTypeBuilder addProperty(String name, String value);
}
