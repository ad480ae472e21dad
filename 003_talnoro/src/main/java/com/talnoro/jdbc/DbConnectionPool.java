package com.talnoro.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.dbcp2.PoolableConnection;
import org.apache.commons.dbcp2.PoolableConnectionFactory;
import org.apache.commons.dbcp2.PoolingDataSource;
import org.apache.commons.pool2.impl.GenericObjectPool;

/**
 * A pool of JDBC connections to the live database of the given parameters. Connections are opened
 * by the given factory when the pool has no idle one, up to the parameters' maximum number of
 * connections.
 */
public class DbConnectionPool implements IDbConnectionPool {

	private static final Logger LOGGER = Logger.getLogger(DbConnectionPool.class.getName());

	private final DbConnectionPoolParameters m_parameters;
	private final DbConnectionFactory m_connectionFactory;
	private final GenericObjectPool<PoolableConnection> m_pool;
	private final PoolingDataSource<PoolableConnection> m_dataSource;

	public DbConnectionPool(DbConnectionPoolParameters parameters, DbConnectionFactory connectionFactory) {
		m_parameters = parameters;
		m_connectionFactory = connectionFactory;
		PoolableConnectionFactory factory = new PoolableConnectionFactory(
				() -> m_connectionFactory.getConnection(m_parameters), null);
		m_pool = new GenericObjectPool<PoolableConnection>(factory);
		factory.setPool(m_pool);
		int max = maxConnections(parameters.getResolvedMaxConnections());
		if (max > 0) {
			m_pool.setMaxTotal(max);
		}
		m_dataSource = new PoolingDataSource<PoolableConnection>(m_pool);
	}

	private static int maxConnections(String value) {
		try {
			return value == null ? 0 : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			LOGGER.log(Level.WARNING, "Invalid maximum number of connections: " + value);
			return 0;
		}
	}

	@Override
	public DbConnectionPoolParameters getParameters() {
		return m_parameters;
	}

	public DbConnectionFactory getConnectionFactory() {
		return m_connectionFactory;
	}

	@Override
	public Connection getConnection() throws SQLException {
		try {
			return m_dataSource.getConnection();
		} catch (IllegalStateException e) {
			// the pool has been closed
			throw new SQLException(e.getMessage(), e);
		}
	}

	@Override
	public void releaseConnection(Connection connection) {
		if (connection == null) {
			return;
		}
		try {
			connection.close();
		} catch (SQLException e) {
			LOGGER.log(Level.WARNING, e.getMessage(), e);
		}
	}

	/**
	 * @return true if the database is Oracle, whose DBMS_OUTPUT buffer stored procedures can write to
	 */
	public boolean supportsDBMS_OUTPUT() {
		String driver = m_parameters.getDriverClass();
		return DriverTemplate.ORACLE.getDriverClass().equals(driver)
				|| DriverTemplate.ORACLE_DEPRECATED.getDriverClass().equals(driver);
	}

	/**
	 * Closes the idle connections and stops handing out new ones.
	 */
	public void close() {
		m_pool.close();
	}
}
