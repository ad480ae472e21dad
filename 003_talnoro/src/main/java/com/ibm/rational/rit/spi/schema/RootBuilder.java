package com.ibm.rational.rit.spi.schema;

/** A root of the schema (a message type), with its properties. */
public interface RootBuilder {

	RootBuilder addProperty(String key, String value);
}
