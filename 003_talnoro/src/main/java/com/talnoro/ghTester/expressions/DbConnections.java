/*
 * Builds named JDBC connection factories from a semicolon-separated description string and hands
 * out one lazily opened, cached connection per id. Each description has the form
 * {id=...,class=...,url=...,user=...,pwd=...}, and ConnectionFactory parses it.
 */
package com.talnoro.ghTester.expressions;

import com.talnoro.utils.net.IDNUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.logging.Logger;

public class DbConnections {

	private static final Logger LOGGER = Logger.getLogger(DbConnections.class.getName());

	/**
	 * Maps each id to its factory; a later description with the same id replaces the earlier one.
	 */
	private final HashMap	m_connectionFactoryMap	= new HashMap();

	public DbConnections(String connectionDescs) {
		// A null description leaves the map empty, so getConnection returns null for every id.
		if (connectionDescs == null) {
			return;
		}

		StringTokenizer st = new StringTokenizer(connectionDescs, ";");
		while (st.hasMoreTokens()) {
			ConnectionFactory cf = new ConnectionFactory(st.nextToken());
			m_connectionFactoryMap.put(cf.getId(), cf);
		}
	}

	public Connection getConnection(String id) throws ClassNotFoundException, SQLException {
		Connection ret = null;
		// An unknown id yields null rather than an exception.
		ConnectionFactory cf = (ConnectionFactory) m_connectionFactoryMap.get(id);
		if (cf != null) {
			ret = cf.sharedInstance();
		}

		return ret;
	}

	public static class ConnectionFactory {

		private final String m_id;
		private final String m_class;
		private final String m_url;
		private final String m_user;
		private final String m_pwd;

		/**
		 * Created on the first sharedInstance call and reused after that.
		 */
		private Connection	 m_sharedInstance = null;

		public ConnectionFactory(String desc) {
			// the password is masked before the description is logged
			LOGGER.fine(desc.replaceAll("pwd=[^,}]*", "pwd=****"));
			m_id = X_getConfigParameter(desc, "id");
			m_class = X_getConfigParameter(desc, "class");
			m_url = X_getConfigParameter(desc, "url");
			m_user = X_getConfigParameter(desc, "user");
			m_pwd = X_getConfigParameter(desc, "pwd");
		}

		public ConnectionFactory(String id, String clazz, String url, String user, String pwd) {
			m_id = id;
			m_class = clazz;
			m_url = url;
			m_user = user;
			m_pwd = pwd;
		}

		public String getId() {
			return m_id;
		}

		public Connection newConnection() throws ClassNotFoundException, SQLException {
			// Loading the driver class first lets it register with DriverManager before the
			// connection is requested.
			Class.forName(m_class);
			return DriverManager.getConnection(IDNUtils.encodeHostWithinURI(m_url), m_user, m_pwd);
		}

		public Connection sharedInstance() throws ClassNotFoundException, SQLException {
			if (m_sharedInstance == null) {
				m_sharedInstance = newConnection();
			}

			return m_sharedInstance;
		}

		private String X_getConfigParameter(String desc, String param) {
			String ret = "";

			param += "=";

			// The value runs from just after param= to the next comma, or to the closing brace
			// when no comma follows. With neither, or with param absent, the result is empty. For
			// pwd in {id=id 1,...,pwd=} the brace comes right after pwd=, giving an empty
			// password.
			int pos = desc.indexOf(param);
			if (pos > -1) {
				int end = desc.indexOf(',', pos + param.length());
				if (end < 0) {
					end = desc.indexOf('}', pos + param.length());
				}
				if (end >= 0) {
					ret = desc.substring(pos + param.length(), end);
				}
			}

			return ret;
		}
	}

	public static void main(String[] args) {
		ConnectionFactory cf = new ConnectionFactory(
											"{id=id 1,class=java.lang.driver,url=f:fdfd:fdfd,user=User 1,pwd=}");
	}
}
