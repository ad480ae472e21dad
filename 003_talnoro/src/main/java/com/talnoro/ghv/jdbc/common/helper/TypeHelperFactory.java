/*
 * Hands out one helper that checks each column's type against the real database's JDBC catalogue.
 * A built-in type is skipped. An ARRAY type is listed as a nested-table column. Any other
 * user-defined type must also appear in the stub's catalogue when creation is asked for. The
 * private lookup treats every catalogue failure as "not a user-defined type".
 */
package com.talnoro.ghv.jdbc.common.helper;

import com.talnoro.ghv.jdbc.common.ColumnDefinition;
import com.talnoro.ghv.jdbc.common.Log;
import com.talnoro.ghv.jdbc.common.VendorSupport;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

/**
 * Gives the type helper of a database; every vendor reads the user-defined types from the JDBC
 * catalogue (DatabaseMetaData.getUDTs).
 */
public final class TypeHelperFactory {

	private TypeHelperFactory() {
	}

	public static ITypeHelper getTypeHelper(VendorSupport support) {
		return new ITypeHelper() {
			@Override
			public void checkForTypes(List<ColumnDefinition> definitions, String table, String schema, Connection real, Connection stub, Log log, List<String> nestedTableCols,
					boolean create, boolean lookForNested) throws SQLException {
				for (ColumnDefinition column : definitions) {
					// Null means a built-in type, or a catalogue that cannot answer, so the column
					// is skipped.
					Integer udt = X_udtType(real, schema, column.getDataType());
					if (udt == null) {
						continue;
					}
					// Only ARRAY codes count as collections, and they are never looked up in the
					// stub, so create has no effect on them.
					if (udt == Types.ARRAY) {
						if (lookForNested) {
							nestedTableCols.add(column.getName());
						}
					} else if (create && X_udtType(stub, null, column.getDataType()) == null) {
						throw new SQLException("Type " + column.getDataType() + " of " + table + "." + column.getName() + " does not exist in the simulation database");
					}
				}
			}
		};
	}

	/**
	 * @return the java.sql.Types of the user-defined type, or null when the name is none
	 */
	private static Integer X_udtType(Connection con, String schema, String typeName) throws SQLException {
		if (typeName == null) {
			return null;
		}
		// A null schema on the stub side leaves the schema out of the search, and the first
		// catalogue row decides the code.
		try (ResultSet rs = con.getMetaData().getUDTs(null, schema, typeName, null)) {
			return rs.next() ? rs.getInt("DATA_TYPE") : null;
		} catch (SQLException | UnsupportedOperationException e) {
			return null;
		}
	}
}
