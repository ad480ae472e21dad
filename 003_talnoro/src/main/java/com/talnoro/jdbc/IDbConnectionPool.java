package com.talnoro.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A pool of connections to one database.
 */
public interface IDbConnectionPool {

	DbConnectionPoolParameters getParameters();

	/**
	 * @return a connection from the pool; hand it back with {@link #releaseConnection(Connection)}
	 */
	Connection getConnection() throws SQLException;

	/**
	 * Returns a connection to the pool.
	 */
	void releaseConnection(Connection connection);
}
