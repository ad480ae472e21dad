package com.talnoro.ghviewer.api;

/**
 * Creates schemas; the first subsource is given with the schema.
 */
public interface IDatasourceSchemaFactory {

	IDatasourceSchema createDatasourceSchema(String subsourceId, String name, String description) throws DatasourceSchemaException;
}
