/*
 * Runs DbConnectionPool and DbConnectionFactory against in-memory H2 databases. DB_CLOSE_DELAY=-1
 * keeps each database alive after its last connection closes. Because of that, a table written
 * through one pooled connection is read through the next, and a schema created on a live
 * connection can later be opened by a stub connection. Each test passes its own database name to
 * h2, so the tests share no tables. The last test resolves %%name%% tags through a tag store into
 * a separate parameters object.
 */
package com.talnoro.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.ghtester.rqm.execution.password.Password;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/**
 * The connection pool against an embedded H2 database.
 */
class DbConnectionPoolTest {

	/**
	 * Builds parameters for the H2 driver with a new Password each time. The name becomes the
	 * in-memory database's name in the URL.
	 */
	private static DbConnectionPoolParameters h2(String name) {
		Password password = new Password();
		password.setPassword("secret");
		return new DbConnectionPoolParameters("org.h2.Driver", "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1", "sa",
				password, "", "2");
	}

	@Test
	void poolHandsOutConnectionsToTheDatabaseAndTakesThemBack() throws SQLException {
		DbConnectionPool pool = new DbConnectionPool(h2("pool"), new DbConnectionFactory());
		Connection first = pool.getConnection();
		try (Statement st = first.createStatement()) {
			st.execute("CREATE TABLE item (id INT PRIMARY KEY, name VARCHAR(20))");
		}
		try (PreparedStatement ps = first.prepareStatement("INSERT INTO item VALUES (?, ?)")) {
			ps.setInt(1, 1);
			ps.setString(2, "one");
			ps.executeUpdate();
		}
		// The first connection goes back to the pool before the second is taken. The row inserted
		// through it is still readable because the database outlives the connection.
		pool.releaseConnection(first);

		Connection second = pool.getConnection();
		try (Statement st = second.createStatement(); ResultSet rs = st.executeQuery("SELECT name FROM item WHERE id = 1")) {
			assertTrue(rs.next());
			assertEquals("one", rs.getString(1));
		}
		pool.releaseConnection(second);

		// After close, the pool refuses further requests with an SQLException.
		pool.close();
		assertThrows(SQLException.class, pool::getConnection);
	}

	@Test
	void stubConnectionFallsBackToTheLiveSettingsAndOpensTheStubSchema() throws SQLException {
		DbConnectionPoolParameters params = h2("stub");
		// Creates the SIM schema through a plain live connection first, so that the stub
		// connection has a schema to be set to.
		try (Connection live = new DbConnectionFactory().getConnection(params); Statement st = live.createStatement()) {
			st.execute("CREATE SCHEMA SIM");
		}
		// Only the stub schema is set. The simulation connection uses the live driver, URL and
		// user, with SIM as its schema.
		params.setStubSchema("SIM");
		try (Connection stub = new DbConnectionFactory().getSimulationConnection(params)) {
			assertEquals("SIM", stub.getSchema());
		}
	}

	@Test
	void unknownDriverIsRefused() {
		DbConnectionPoolParameters params = h2("nodriver");
		// An unknown driver class surfaces as an SQLException from getConnection.
		params.setDriverClass("no.such.Driver");
		assertThrows(SQLException.class, () -> new DbConnectionFactory().getConnection(params));
	}

	@Test
	void taggedSettingsAreResolvedIntoACopy() throws SQLException {
		Password password = new Password();
		password.setPassword("%%dbPassword%%");
		DbConnectionPoolParameters tagged = new DbConnectionPoolParameters("org.h2.Driver", "jdbc:h2:mem:%%dbName%%;DB_CLOSE_DELAY=-1", "sa",
				password, "", "2");
		DefaultTagDataStore tags = new DefaultTagDataStore();
		tags.newValue("dbName", null, "resolved");
		tags.newValue("dbPassword", null, "secret");

		// The copy constructor resolves the tags through the replacer: %%dbName%% becomes
		// "resolved" and %%dbPassword%% becomes "secret". The original keeps its tagged password,
		// so the copy holds a Password object of its own.
		DbConnectionPoolParameters resolved = new DbConnectionPoolParameters(new TagDataStoreTagReplacer(tags), tagged);
		assertEquals("jdbc:h2:mem:resolved;DB_CLOSE_DELAY=-1", resolved.getURL());
		assertEquals("secret", resolved.getPassword().getPassword());
		assertEquals("%%dbPassword%%", tagged.getPassword().getPassword());
		// The resolved URL opens a working connection, which shows the copy is usable as it
		// stands.
		try (Connection c = new DbConnectionFactory().getConnection(resolved)) {
			assertTrue(c.isValid(1));
		}
	}
}
