package com.talnoro.ghv.jdbc.common;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the statements a database stub recorded into queries that learn their data: a SELECT of
 * one table becomes a SELECT of all the columns of the rows it reads, which can be copied into
 * the simulation database. Any other statement is read-only: it cannot be learnt.
 */
public class SQLProcessor {

	private static final Pattern CLAUSE_END = Pattern.compile("\\s+(ORDER\\s+BY|GROUP\\s+BY|HAVING|FOR\\s+UPDATE|FETCH\\s+FIRST|LIMIT|UNION)\\b", Pattern.CASE_INSENSITIVE);

	/**
	 * The statement could not be understood.
	 */
	public static class SQLParseException extends Exception {

		private static final long serialVersionUID = 1L;

		public SQLParseException(String message) {
			super(message);
		}
	}

	/**
	 * A statement with the table it reads and the condition of the rows it reads.
	 */
	public static class ProcessedQuery {

		private final String m_originalSQL;
		private String m_sqlQuery;
		private String m_table;
		private final String m_alias;
		private final String m_schema;
		private final String m_where;
		private final boolean m_readOnly;
		private boolean m_selected;

		/**
		 * @param sqlQuery the learning query, or null for the statement itself
		 */
		public ProcessedQuery(String originalSQL, String sqlQuery, String table) {
			this(originalSQL, sqlQuery, table, null, null);
		}

		public ProcessedQuery(String originalSQL, String sqlQuery, String table, String alias, String schema) {
			this(originalSQL, sqlQuery, table, alias, schema, null, table == null);
		}

		ProcessedQuery(String originalSQL, String sqlQuery, String table, String alias, String schema, String where, boolean readOnly) {
			m_originalSQL = originalSQL;
			m_sqlQuery = sqlQuery;
			m_table = table;
			m_alias = alias;
			m_schema = schema;
			m_where = where;
			m_readOnly = readOnly;
		}

		public String getOriginalSQL() {
			return m_originalSQL;
		}

		public String getSqlQuery() {
			return m_sqlQuery == null ? m_originalSQL : m_sqlQuery;
		}

		public void setSqlQuery(String sqlQuery) {
			m_sqlQuery = sqlQuery;
		}

		public String getTable() {
			return m_table;
		}

		/**
		 * Points the query at another table of the same columns.
		 */
		public void setTable(String table) {
			m_table = table;
		}

		public String getAlias() {
			return m_alias;
		}

		public String getSchema() {
			return m_schema;
		}

		public boolean isReadOnly() {
			return m_readOnly;
		}

		public boolean isSelected() {
			return m_selected;
		}

		public void setSelected(boolean selected) {
			m_selected = selected;
		}

		/**
		 * @return the SELECT of the rows of the table in the schema (the query's own when null)
		 */
		public String getSelectSQL(String schema) {
			return "SELECT " + (m_alias == null ? "*" : m_alias + ".*") + " FROM " + X_from(schema) + (m_where == null ? "" : " WHERE " + m_where);
		}

		private String X_from(String schema) {
			String s = schema != null ? schema : m_schema;
			return (s == null ? "" : s + ".") + m_table + (m_alias == null ? "" : " " + m_alias);
		}

		/**
		 * Deletes the rows the query reads from the table of the same name in the schema, so that
		 * they can be learnt again.
		 */
		public void deleteMatchingData(Connection connection, String schema) throws SQLException {
			String s = schema != null ? schema : m_schema;
			String table = (s == null ? "" : s + ".") + m_table;
			String sql = "DELETE FROM " + table + (m_alias == null ? "" : " " + m_alias) + (m_where == null ? "" : " WHERE " + m_where);
			try (Statement stmt = connection.createStatement()) {
				stmt.executeUpdate(sql);
			}
		}

		@Override
		public String toString() {
			return m_originalSQL;
		}
	}

	public static ProcessedQuery processQuery(String sql, VendorSupport support) throws SQLParseException {
		if (sql == null || sql.trim().isEmpty()) {
			throw new SQLParseException("No statement");
		}
		String trimmed = sql.trim();
		if (!trimmed.toUpperCase(Locale.ROOT).startsWith("SELECT")) {
			return new ProcessedQuery(sql, null, null, null, null, null, true);
		}
		TableIdentifier ti = new TableIdentifier(support == null ? VendorSupport.Default : support);
		ti.parse(trimmed, null);
		Collection<IdentifiedTable> tables = ti.getTables();
		if (tables.isEmpty()) {
			throw new SQLParseException("No table in: " + sql);
		}
		IdentifiedTable table = tables.iterator().next();
		if (tables.size() > 1) {
			return new ProcessedQuery(sql, null, table.getName(), table.getAlias(), table.getSchema(), null, true);
		}
		String where = null;
		int at = X_indexOfWhere(trimmed);
		if (at >= 0) {
			where = trimmed.substring(at + "WHERE".length()).trim();
			Matcher end = CLAUSE_END.matcher(where);
			if (end.find()) {
				where = where.substring(0, end.start()).trim();
			}
		}
		ProcessedQuery query = new ProcessedQuery(sql, null, table.getName(), table.getAlias(), table.getSchema(), where, false);
		query.setSqlQuery(query.getSelectSQL(null));
		return query;
	}

	/**
	 * The WHERE outside quotes and brackets, or -1.
	 */
	private static int X_indexOfWhere(String sql) {
		int depth = 0;
		boolean quoted = false;
		String upper = sql.toUpperCase(Locale.ROOT);
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == '\'') {
				quoted = !quoted;
			} else if (!quoted && c == '(') {
				depth++;
			} else if (!quoted && c == ')') {
				depth--;
			} else if (!quoted && depth == 0 && upper.startsWith("WHERE", i) && (i == 0 || !Character.isLetterOrDigit(sql.charAt(i - 1)))
					&& (i + 5 == sql.length() || !Character.isLetterOrDigit(sql.charAt(i + 5)))) {
				return i;
			}
		}
		return -1;
	}

	public static List<ProcessedQuery> processQueries(List<String> sql, VendorSupport support) throws SQLParseException {
		List<ProcessedQuery> result = new ArrayList<ProcessedQuery>();
		for (String statement : sql) {
			result.add(processQuery(statement, support));
		}
		return result;
	}
}
