package com.talnoro.ghv.jdbc.common;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Reads the tables and columns of a live database, and writes the statements that create them in
 * a simulation database.
 */
public class TableHelper {

	/** Types whose size is written in the creation statement. */
	private static final Set<String> SIZED = Set.of("CHAR", "VARCHAR", "NCHAR", "NVARCHAR", "VARCHAR2", "NVARCHAR2", "BINARY", "VARBINARY", "DECIMAL", "NUMERIC", "NUMBER");

	/**
	 * @return the tables of the schema
	 */
	public Collection<IdentifiedTable> getTables(Connection connection, String schema, String url) throws SQLException {
		List<IdentifiedTable> tables = new ArrayList<IdentifiedTable>();
		try (ResultSet rs = connection.getMetaData().getTables(null, schema, "%", new String[] { "TABLE" })) {
			while (rs.next()) {
				tables.add(new IdentifiedTable(rs.getString("TABLE_NAME"), null, rs.getString("TABLE_SCHEM")));
			}
		}
		return tables;
	}

	public List<ColumnDefinition> findTableDefinition(Connection connection, IdentifiedTable table, String url) throws SQLException {
		return findTableDefinition(connection, table.getName(), table.getSchema(), url);
	}

	/**
	 * @return the columns of the table in their order; empty when there is no such table. The name
	 *         is also looked for in upper and lower case, as databases store names differently.
	 */
	public List<ColumnDefinition> findTableDefinition(Connection connection, String table, String schema, String url) throws SQLException {
		DatabaseMetaData md = connection.getMetaData();
		for (String name : new String[] { table, table.toUpperCase(Locale.ROOT), table.toLowerCase(Locale.ROOT) }) {
			List<ColumnDefinition> columns = new ArrayList<ColumnDefinition>();
			try (ResultSet rs = md.getColumns(null, schema, name, "%")) {
				while (rs.next()) {
					columns.add(new ColumnDefinition(rs.getString("COLUMN_NAME"), rs.getString("TYPE_NAME"), rs.getInt("COLUMN_SIZE"), rs.getInt("DECIMAL_DIGITS"),
							rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls));
				}
			}
			if (!columns.isEmpty()) {
				return columns;
			}
		}
		return Collections.emptyList();
	}

	public String getTableCreationSQL(VendorSupport target, List<ColumnDefinition> definitions, String schema, String table) {
		return getTableCreationSQL(target, definitions, schema, table, true, Collections.<String>emptyList());
	}

	/**
	 * @param quoteColumns whether column names the target would change are quoted
	 * @param leftOut the columns not created, such as nested tables the target cannot hold
	 */
	public String getTableCreationSQL(VendorSupport target, List<ColumnDefinition> definitions, String schema, String table, boolean quoteColumns, List<String> leftOut) {
		StringBuilder sql = new StringBuilder("CREATE TABLE ");
		if (schema != null && !schema.isEmpty()) {
			sql.append(schema).append('.');
		}
		sql.append(table).append(" (");
		boolean first = true;
		for (ColumnDefinition column : definitions) {
			if (leftOut != null && leftOut.contains(column.getName())) {
				continue;
			}
			if (!first) {
				sql.append(", ");
			}
			first = false;
			sql.append(quoteColumns ? target.quoteIfNeeded(column.getName()) : column.getName()).append(' ');
			String type = column.getDataType();
			String mapped = target.mapDataType(type);
			boolean sized = SIZED.contains(type.toUpperCase(Locale.ROOT)) && mapped.equalsIgnoreCase(type);
			sql.append(sized ? type : mapped);
			if (sized && column.getSize() > 0) {
				sql.append('(').append(column.getSize());
				if (column.getDecimalDigits() > 0) {
					sql.append(", ").append(column.getDecimalDigits());
				}
				sql.append(')');
			}
			if (!column.isNullable()) {
				sql.append(" NOT NULL");
			}
		}
		return sql.append(')').toString();
	}
}
