package com.talnoro.schema.factory;

/** Gives the text shown for a schema source's location. */
public interface SchemaSourceLocationRenderer {
	String getRenderString(String location);
}
