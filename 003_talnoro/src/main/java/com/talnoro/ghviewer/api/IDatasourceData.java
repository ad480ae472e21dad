package com.talnoro.ghviewer.api;

import java.util.Date;
import java.util.List;

/**
 * Values a datasource read at one time: rows of its subsources.
 */
public interface IDatasourceData {

	Date getTime();

	/**
	 * @throws DatasourceSchemaException when the schema has no such subsource
	 */
	ISubsourceRow createSubsourceRow(String subsourceId) throws DatasourceSchemaException;

	List<ISubsourceRow> getRows();
}
