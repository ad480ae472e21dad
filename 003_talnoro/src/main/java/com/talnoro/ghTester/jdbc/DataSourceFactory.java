package com.talnoro.ghTester.jdbc;

import java.util.Collection;
import java.util.Map;

/**
 * A factory component that works with a particular application server to provide access to data sources and
 * the means of manipulating them.
 */
public interface DataSourceFactory {
	
	/**
	 * Keys of the properties map passed to connect(). The map must at least hold USER_NAME and
	 * PASSWORD. The object returned by connect() is the helper that getDataSources and disconnect
	 * take back.
	 */
	public static final String USER_NAME = "USER";
	public static final String PASSWORD = "PASSWORD";
	/**
	 * The store entries come in pairs: a file key, and the password key that opens that file.
	 */
	public static final String TRUST_STORE_FILE = "TRUST_STORE";
	public static final String TRUST_STORE_PASSWORD = "TRUST_STORE_PASSWORD";
	public static final String KEY_STORE_FILE = "KEY_STORE";
	public static final String KEY_STORE_PASSWORD = "KEY_STORE_PASSWORD";
	
	/**
	 * Attempts to connect to the management component of the application server, identifying ourselves
	 * as the user specified by <code>properties</code>.
	 * @param host
	 *		The host of the server. The definition of the host depends on the application server.
	 * @param port
	 *		The port of the server. The definition of the port depends on the application server.
	 * @param properties
	 *		A map of additional arbitrary properties used for authentication and connection purposes. It is valid for this
	 *		map to be empty and for the connection to be established entirely arbitrarily. This property map must at least
	 *		contain values for the {@link #USER_NAME user name} and the {@link #PASSWORD password} entries.
	 * @return
	 *		An {@link Object} which can be used to refer to this connection in successive calls to the data source factory.
	 * @throws Exception
	 *		If anything goes wrong, this is re-thrown as an exception.
	 */
	public abstract Object connect (String host, int port, Map<String, String> properties) throws Exception;
	
	/**
	 * Returns a list of all of the data sources that are actively connected to the server identified by
	 * <code>helper</code>
	 * @param helper
	 * 		The actively connected helper object.
	 * @return
	 * 		A list of {@link DataSource} instances describing the data sources managed by the server
	 * 		identified by <code>helper</code>.
	 * @throws Exception
	 */
	public abstract Collection<DataSource> getDataSources(Object helper) throws Exception;
	
	/**
	 * Disconnects any active management sessions that are open to the server identified by 
	 * <code>helper</code>
	 * @param helper
	 * 		The actively connected helper object.
	 * @throws Exception
	 */
	public abstract void disconnect (Object helper) throws Exception;
}
