package com.talnoro.ghviewer;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The connections of a dictionary to its results database.
 */
public interface IViewerDbConnectionPool {

	Connection getConnection() throws SQLException, ClassNotFoundException;

	void releaseConnection(Connection connection);

	/**
	 * Drops a connection that no longer works, so that the pool opens a new one.
	 */
	void removeDeadConnection(Connection connection);
}
