/*
 * Wraps a schema so that each data object it creates accepts only rows and values the schema
 * knows. Rows are kept in creation order, and each row keeps its values by counter id in insertion
 * order. Both are handed out only as unmodifiable views.
 */
package com.talnoro.ghviewer.api.impl;

import com.talnoro.ghviewer.api.DatasourceSchemaException;
import com.talnoro.ghviewer.api.IDatasourceData;
import com.talnoro.ghviewer.api.IDatasourceSchema;
import com.talnoro.ghviewer.api.ISubsourceRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates data whose rows and values are checked against a schema.
 */
public class DatasourceDataFactory {

	private final IDatasourceSchema m_schema;

	public DatasourceDataFactory(IDatasourceSchema schema) {
		m_schema = schema;
	}

	public IDatasourceData createDatasourceData(final Date time) {
		return new IDatasourceData() {
			private final List<ISubsourceRow> m_rows = new ArrayList<ISubsourceRow>();

			@Override
			public Date getTime() {
				return time;
			}

			@Override
			public ISubsourceRow createSubsourceRow(final String subsourceId) throws DatasourceSchemaException {
				// Subsource ids are checked here only for a DatasourceSchema, since the interface
				// has no subsource query. With other schemas, an unknown id fails later in
				// addValue through hasCounter.
				if (m_schema instanceof DatasourceSchema && !((DatasourceSchema) m_schema).hasSubsource(subsourceId)) {
					throw new DatasourceSchemaException("No subsource " + subsourceId);
				}
				ISubsourceRow row = new ISubsourceRow() {
					private final Map<String, Object> m_values = new LinkedHashMap<String, Object>();

					@Override
					public String getSubsourceId() {
						return subsourceId;
					}

					@Override
					public void addValue(String counterId, Object value) throws DatasourceSchemaException {
						if (!m_schema.hasCounter(subsourceId, counterId)) {
							throw new DatasourceSchemaException("No counter " + counterId + " in " + subsourceId);
						}
						// Adding the same counter again replaces its value and keeps its first
						// position.
						m_values.put(counterId, value);
					}

					@Override
					public Map<String, Object> getValues() {
						return Collections.unmodifiableMap(m_values);
					}
				};
				m_rows.add(row);
				return row;
			}

			@Override
			public List<ISubsourceRow> getRows() {
				return Collections.unmodifiableList(m_rows);
			}
		};
	}
}
