package com.talnoro.jdbc;

import com.talnoro.a3.a3utils.configurator.HostPluginMap;
import com.talnoro.a3.a3utils.configurator.PathSet;
import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.ghtester.rqm.execution.password.Password;
import com.talnoro.ssl.SslSettings;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/**
 * Opens JDBC connections to the live database and to the stub (simulation) database that
 * connection parameters describe. The values are used as they are; subclasses resolve tags first.
 * Driver classes come from the context class loader, or else from {@link #getDriverClassLoader()}.
 */
public class DbConnectionFactory {

	private static List<String> s_driverJars;
	private static ClassLoader s_driverClassLoader;

	/**
	 * The text a connection test reports when it succeeds.
	 */
	public static final String TEST_SUCCESS_TEXT = "Connection successful";

	/**
	 * @return a new connection to the live database
	 */
	public Connection getConnection(DbConnectionParameters params) throws SQLException {
		try {
			return getConn(params.getDriverClass(), params.getUser(), params.getPassword(), params.getURL(),
					params.getSchema(), params.getSslSettings(), params.isUseProxy() ? params.getProxyDefinition() : null);
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new SQLException(e);
		}
	}

	/**
	 * @return a new connection to the stub database, with the stub's own user, URL and schema where
	 *         they are set
	 */
	public Connection getSimulationConnection(DbConnectionParameters params) throws SQLException {
		try {
			return getConn(params.getDriverClass(), params.getEffectiveStubUser(), params.getEffectiveStubPassword(),
					params.getEffectiveStubUrl(), params.getEffectiveStubSchema(), params.getStubSslSettings(),
					params.isUseProxy() ? params.getProxyDefinition() : null);
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new SQLException(e);
		}
	}

	/**
	 * Opens a connection to the live database and closes it again.
	 *
	 * @param result receives, in its first element, {@link #TEST_SUCCESS_TEXT} or why the
	 *        connection failed
	 * @return true if the connection opened
	 */
	public boolean testConnection(DbConnectionParameters params, String[] result) {
		try (Connection connection = getConnection(params)) {
			result[0] = TEST_SUCCESS_TEXT;
			return true;
		} catch (SQLException e) {
			result[0] = e.getMessage() == null ? e.toString() : e.getMessage();
			return false;
		}
	}

	/**
	 * Loads the driver class and connects through it.
	 *
	 * @param schema made the connection's current schema when not blank
	 * @param sslSettings when they ask for SSL, the driver is asked for an SSL connection
	 * @param proxyDefinition the proxy the connection goes through, or null for a direct one
	 */
	protected Connection getConn(String driverClassName, String user, Password password, String url, String schema,
			SslSettings sslSettings, ProxyExtension.ProxyDefinition proxyDefinition) throws SQLException {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = DbConnectionFactory.class.getClassLoader();
		}
		Driver driver;
		try {
			Class<?> driverClass;
			try {
				driverClass = Class.forName(driverClassName, true, loader);
			} catch (ClassNotFoundException e) {
				driverClass = Class.forName(driverClassName, true, getDriverClassLoader());
			}
			driver = (Driver) driverClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new SQLException("Cannot load the driver " + driverClassName, e);
		}

		Properties props = new Properties();
		if (StringUtils.isNotEmpty(user)) {
			props.setProperty("user", user);
		}
		if (password != null && StringUtils.isNotEmpty(password.getPassword())) {
			props.setProperty("password", password.getPassword());
		}
		if (sslSettings != null && sslSettings.isUseSsl()) {
			props.setProperty("ssl", "true");
		}

		Connection connection = driver.connect(url, props);
		if (connection == null) {
			throw new SQLException("The driver " + driverClassName + " does not accept the URL " + url);
		}
		if (StringUtils.isNotBlank(schema)) {
			try {
				connection.setSchema(schema);
			} catch (SQLException | RuntimeException e) {
				connection.close();
				throw e;
			}
		}
		return connection;
	}

	/**
	 * The program's class loader, with the JDBC driver JARs that the Library Manager sets
	 * (the "JDBC" libraries of the installation's library settings) behind it. It is made again
	 * when those settings name other files.
	 */
	public static synchronized ClassLoader getDriverClassLoader() {
		final List<String> jars = PathSet.toFullPaths(HostPluginMap.getInstance().getUserLibRootToLibMgrJarsMap("com.talnoro.a3", "JDBC").values()); //$NON-NLS-1$ //$NON-NLS-2$
		if (!jars.equals(s_driverJars)) {
			final URL[] urls = new URL[jars.size()];
			for (int i = 0; i < urls.length; i++) {
				try {
					urls[i] = new File(jars.get(i)).toURI().toURL();
				} catch (MalformedURLException e) {
					throw new IllegalArgumentException(jars.get(i), e);
				}
			}
			s_driverJars = jars;
			s_driverClassLoader = new URLClassLoader(urls, DbConnectionFactory.class.getClassLoader());
		}
		return s_driverClassLoader;
	}
}
