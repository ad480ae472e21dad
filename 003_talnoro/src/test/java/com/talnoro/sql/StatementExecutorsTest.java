/*
 * Runs UpdateStatementExecutor and QueryStatementExecutor against an in-memory H2 database: each
 * executor is made with a data source and SQL text, binds its parameters in an overridden prepare
 * and runs on execute. An update returns its count of changed rows, while a query hands its
 * ResultSet to an overridden execute(ResultSet) and returns what that builds. The SQLUtils checks
 * cover telling integrity violations from other SQLExceptions and splitting a script into
 * statements.
 */
package com.talnoro.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.Test;

/**
 * The statement executors of the results database, and the script splitting of the SQL command
 * step, against an embedded H2 database.
 */
class StatementExecutorsTest {

	private static JdbcDataSource dataSource() {
		JdbcDataSource ds = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after its last connection
		// closes, so the table created by one executor is still there for the next.
		ds.setURL("jdbc:h2:mem:executors;DB_CLOSE_DELAY=-1");
		return ds;
	}

	/**
	 * Parameters are bound by 1-based index in the SQL's order; the result is the update count, 1
	 * for this single-row insert.
	 */
	private static int insert(JdbcDataSource ds, final long id, final String name) throws SQLException {
		return new UpdateStatementExecutor(ds, "INSERT INTO execution (id, name) VALUES (?, ?)") {
			@Override
			protected void prepare(PreparedStatement stmt) throws SQLException {
				stmt.setLong(1, id);
				stmt.setString(2, name);
			}
		}.execute();
	}

	@Test
	void updatesAndQueriesTakeParametersAndDuplicatesAreIntegrityViolations() throws SQLException {
		JdbcDataSource ds = dataSource();
		new UpdateStatementExecutor(ds, "CREATE TABLE execution (id BIGINT PRIMARY KEY, name VARCHAR(40))").execute();
		// The apostrophe in the name goes in as a bound parameter, so the SQL text needs no
		// quoting for it.
		assertEquals(1, insert(ds, 1, "it's one"));
		assertEquals(1, insert(ds, 2, "two"));

		// Reusing id 1 breaks the primary key, and the exception is recognised as an integrity
		// violation, while SQLSTATE 08006, a connection failure, is not.
		SQLException duplicate = assertThrows(SQLException.class, () -> insert(ds, 1, "again"));
		assertTrue(SQLUtils.isIntegrityConstraintViolation(duplicate));
		assertFalse(SQLUtils.isIntegrityConstraintViolation(new SQLException("gone", "08006")));

		// id >= 1 matches both rows, and ORDER BY id fixes the order the list is compared in.
		List<String> names = new QueryStatementExecutor<List<String>>(ds, "SELECT name FROM execution WHERE id >= ? ORDER BY id") {
			@Override
			protected void prepare(PreparedStatement stmt) throws SQLException {
				stmt.setLong(1, 1);
			}

			@Override
			protected List<String> execute(ResultSet rs) throws SQLException {
				List<String> result = new ArrayList<String>();
				while (rs.next()) {
					result.add(rs.getString(1));
				}
				return result;
			}
		}.execute();
		assertEquals(Arrays.asList("it's one", "two"), names);
	}

	@Test
	void scriptsSplitOutsideQuotesAndComments() {
		// A semicolon inside single quotes, double quotes, a doubled-quote escape, a line comment
		// or a block comment ends no statement; each statement comes back without its closing
		// semicolon, a leading comment stays with the statement after it, and the trailing comment
		// alone gives no statement.
		assertEquals(Arrays.asList("INSERT INTO t VALUES ('a;b', \"c;d\", 'it''s;')", "-- one; two\nUPDATE t SET x = 1 /* ; */"),
				SQLUtils.extractSQLStatements(
						"INSERT INTO t VALUES ('a;b', \"c;d\", 'it''s;');\n-- one; two\nUPDATE t SET x = 1 /* ; */;\n -- trailing"));
	}
}
