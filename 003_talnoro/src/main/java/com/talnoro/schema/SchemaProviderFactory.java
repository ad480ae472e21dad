package com.talnoro.schema;

/** Creates the schema provider that {@link StaticSchemaProvider} hands out. */
public interface SchemaProviderFactory {
	SchemaProvider create();
}
