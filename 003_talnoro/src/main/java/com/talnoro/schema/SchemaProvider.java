package com.talnoro.schema;

import java.util.Collection;
import java.util.List;

/**
 * The schemas of a project: the sources that they are built from, found by ID, and the schemas,
 * found by name and built from their source when first asked for.
 */
public interface SchemaProvider {

	void addSource(SchemaSource source);

	/** @return the source removed, or null */
	SchemaSource removeSource(String sourceID);

	SchemaSource getSource(String sourceID);

	Collection<SchemaSource> getSources();

	/** @return the source of the schema with that name, or null */
	SchemaSource getSourceForSchemaName(String schemaName);

	/** @return the source of the schema with that name, or null */
	SchemaSource getSourceBySchema(String schemaName);

	List<SchemaSource> getSourcesOfSchemaType(SchemaType type);

	List<String> getSourceIdsOfSchemaType(SchemaType type);

	/** @return the schema with that name, built with no warning handler; null when it cannot be */
	Schema getSchema(String schemaName);

	/** @return the schema with that name; null when it cannot be built */
	Schema getSchema(String schemaName, SchemaWarningHandler warningHandler);

	/** @return true when the source's schema has been built and is held */
	boolean isSchemaAvailable(String sourceID);

	/** @return the names of the schemas that the source gives */
	List<String> getSchemasBySource(String sourceID);

	/** @return the names of the schemas of that type */
	List<String> getSchemasOfType(SchemaType type);

	/** Forgets a schema built, so that it is built again from its source when next asked for. */
	void removeSchema(String schemaName);

	/** Forgets every source and schema. */
	void clear();

	void addSchemaTypePlugin(SchemaTypePlugin plugin);

	/** @return how a schema type is shown; a plain descriptor for a type that no plug-in gives */
	SchemaTypeDescriptor getSchemaTypeDescriptor(SchemaType type);

	/** @return the types whose plug-in names that type as its parent */
	List<SchemaType> getSubSchemaTypes(SchemaType type);

	void addSchemaProviderListener(SchemaProviderListener listener);

	void removeSchemaProviderListener(SchemaProviderListener listener);
}
