package com.talnoro.ghviewer.api;

import java.util.Map;

/**
 * The values of one row of a subsource, by counter id.
 */
public interface ISubsourceRow {

	String getSubsourceId();

	/**
	 * @throws DatasourceSchemaException when the subsource has no such counter
	 */
	void addValue(String counterId, Object value) throws DatasourceSchemaException;

	Map<String, Object> getValues();
}
