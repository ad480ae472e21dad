package com.talnoro.ghviewer.api;

/**
 * The subsources of a datasource and their counters.
 */
public interface IDatasourceSchema {

	void addSubSource(String id, String name, String description) throws DatasourceSchemaException;

	/**
	 * @param type the JDBC-style type code of the values, size their maximum length for text,
	 *            counterType the kind of counter
	 */
	void addCounter(String subsourceId, String id, String name, String description, int type, int size, int counterType) throws DatasourceSchemaException;

	void addCounter(String subsourceId, String id, String name, String description, int type, int size, int counterType, String unit) throws DatasourceSchemaException;

	boolean hasCounter(String subsourceId, String counterId);
}
