package com.talnoro.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * A connection pool that also knows the stored procedures of its database, as far as the
 * parameters' procedure filters let them be seen.
 */
public class DbConnectionPoolWithSchemaSupport extends DbConnectionPool {

	private static final Logger LOGGER = Logger.getLogger(DbConnectionPoolWithSchemaSupport.class.getName());

	/**
	 * The stored procedures read from the database.
	 */
	public static final class Model {
		private final List<StoredProcedure> m_procedures;

		Model(List<StoredProcedure> procedures) {
			m_procedures = procedures;
		}

		/**
		 * @param catalog the catalog the procedures are in, or null for any
		 * @param schema the schema, or null (or "") for any
		 * @param name the name, or null for any
		 */
		public List<StoredProcedure> getProcedures(String catalog, String schema, String name) {
			List<StoredProcedure> result = new ArrayList<StoredProcedure>();
			for (StoredProcedure p : m_procedures) {
				if (X_matches(catalog, p.getCatalog()) && X_matches(schema, p.getSchema()) && X_matches(name, p.getName())) {
					result.add(p);
				}
			}
			return result;
		}

		private static boolean X_matches(String wanted, String actual) {
			return StringUtils.isEmpty(wanted) || wanted.equals(actual);
		}
	}

	private final String m_name;
	private volatile Model m_model;

	/**
	 * @param name the name of the pool's resource
	 */
	public DbConnectionPoolWithSchemaSupport(DbConnectionPoolParameters parameters, DbConnectionFactory connectionFactory,
			String name) {
		super(parameters, connectionFactory);
		m_name = name;
	}

	/**
	 * @return the procedures, read from the database on first use
	 */
	public Model getModel() {
		Model model = m_model;
		if (model == null) {
			model = rebuildModel();
		}
		return model;
	}

	/**
	 * Reads the procedures from the database again. When retrieval is disabled, or the database
	 * cannot be read, the model is empty.
	 */
	public synchronized Model rebuildModel() {
		List<StoredProcedure> procedures = new ArrayList<StoredProcedure>();
		DbConnectionPoolParameters params = getParameters();
		if (params.isStoredProceduresRetrievalEnabled()) {
			Connection connection = null;
			try {
				connection = getConnection();
				DatabaseMetaData meta = connection.getMetaData();
				String schemaPattern = null;
				if (params.isUseConnectionUserName()) {
					schemaPattern = meta.getUserName();
				} else if (params.isSchemaFilterEnabled()) {
					schemaPattern = params.getSchemaFilterPattern();
				}
				String catalogPattern = params.isCatalogFilterEnabled() ? params.getCatalogFilterPattern() : null;
				String procedurePattern = params.isProcedureFilterEnabled() ? params.getProcedureFilterPattern() : null;
				try (ResultSet rs = meta.getProcedures(null, X_like(schemaPattern), X_like(procedurePattern))) {
					while (rs.next()) {
						String catalog = StringUtils.defaultString(rs.getString("PROCEDURE_CAT"));
						if (catalogPattern != null && !X_wildcard(catalogPattern).matcher(catalog).matches()) {
							continue;
						}
						procedures.add(new StoredProcedure(catalog, StringUtils.defaultString(rs.getString("PROCEDURE_SCHEM")),
								rs.getString("PROCEDURE_NAME")));
					}
				}
			} catch (SQLException e) {
				LOGGER.log(Level.WARNING, "Cannot read the stored procedures of " + m_name, e);
			} finally {
				releaseConnection(connection);
			}
		}
		Model model = new Model(Collections.unmodifiableList(procedures));
		m_model = model;
		return model;
	}

	/**
	 * Filters are written with * and ?; JDBC patterns use % and _.
	 */
	private static String X_like(String filter) {
		return StringUtils.isBlank(filter) ? null : filter.trim().replace('*', '%').replace('?', '_');
	}

	private static Pattern X_wildcard(String filter) {
		StringBuilder regex = new StringBuilder();
		for (char c : filter.trim().toCharArray()) {
			if (c == '*') {
				regex.append(".*");
			} else if (c == '?') {
				regex.append('.');
			} else {
				regex.append(Pattern.quote(String.valueOf(c)));
			}
		}
		return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE);
	}
}
