package com.talnoro.ghv.jdbc.common.helper;

import com.talnoro.ghv.jdbc.common.ColumnDefinition;
import com.talnoro.ghv.jdbc.common.Log;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * Finds the columns of a table whose types the database defines itself (user-defined types,
 * arrays and nested tables), which a plain copy of the table cannot hold.
 */
public interface ITypeHelper {

	/**
	 * @param nestedTableCols gets the columns of collection types, which are not copied
	 * @param create whether the other user-defined types must exist in the stub database; a missing
	 *            one is an error
	 * @param lookForNested whether collection columns are looked for
	 */
	void checkForTypes(List<ColumnDefinition> definitions, String table, String schema, Connection real, Connection stub, Log log, List<String> nestedTableCols,
			boolean create, boolean lookForNested) throws SQLException;
}
