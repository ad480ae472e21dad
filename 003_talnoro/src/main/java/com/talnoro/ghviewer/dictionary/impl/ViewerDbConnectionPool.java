package com.talnoro.ghviewer.dictionary.impl;

import com.talnoro.ghviewer.IViewerDbConnectionPool;
import com.talnoro.jdbc.DbConnectionPool;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The project's results database pool, as the dictionary uses it.
 */
public class ViewerDbConnectionPool implements IViewerDbConnectionPool {

	private final DbConnectionPool m_pool;

	public ViewerDbConnectionPool(DbConnectionPool pool) {
		m_pool = pool;
	}

	@Override
	public Connection getConnection() throws SQLException {
		return m_pool.getConnection();
	}

	@Override
	public void releaseConnection(Connection connection) {
		m_pool.releaseConnection(connection);
	}

	/**
	 * Aborts the connection before handing it back, so the pool discards it.
	 */
	@Override
	public void removeDeadConnection(Connection connection) {
		try {
			connection.abort(Runnable::run);
		} catch (SQLException | RuntimeException e) {
			Logger.getLogger(ViewerDbConnectionPool.class.getName()).log(Level.FINE, e.getMessage(), e);
		} finally {
			m_pool.releaseConnection(connection);
		}
	}
}
