package com.talnoro.schema;

/** Told when the sources or schemas of a provider change. */
public interface SchemaProviderListener {
	void schemaProviderUpdated(SchemaProviderEvent event);
}
