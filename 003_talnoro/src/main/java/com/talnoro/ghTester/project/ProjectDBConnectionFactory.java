/*
 * Opens JDBC connections for a project after resolving tags in the connection parameters against a
 * ProjectTagDataStore, whose environment is chosen through setEnvironment. getConnection uses the
 * live driver, user, password, URL and schema. getSimulationConnection uses the effective stub
 * values, or a Derby client driver when the integrated database is selected, and sets the stub
 * schema on the opened connection. Both pass the resolved values to the inherited getConn, with a
 * proxy definition only when the parameters enable the proxy.
 */
package com.talnoro.ghTester.project;

import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.jdbc.DbConnectionFactory;
import com.talnoro.jdbc.DbConnectionParameters;
import com.talnoro.ssl.SslSettings;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.ghtester.rqm.execution.password.Password;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.lang.StringUtils;

/**
 * This DBConnectionFactory accesses connections from the Project.
 */
public class ProjectDBConnectionFactory extends DbConnectionFactory {

	private final ProjectTagDataStore m_tagDataStore;

	private final Project m_project;

	/**
	 * Thrown by getConnection when the driver class is blank after tag resolution.
	 */
	public static class NoDriverException extends SQLException {
		private static final long serialVersionUID = 1L;

		public NoDriverException() {
			super(GHMessages.ProjectDBConnectionFactory_noDriverClassSpecified);
		}
	}

	public ProjectDBConnectionFactory(final Project project) {
		m_project = project;
		m_tagDataStore = new ProjectTagDataStore(project);
	}

	public void setEnvironment(final String environmentID) {
		// The environment ID is looked up in the project's registry, and the tag store then
		// resolves tags with that environment's values.
		m_tagDataStore.setEnvironment(m_project.getEnvironmentRegistry().getEnvironment(environmentID));
	}

	@Override
	public Connection getConnection(final DbConnectionParameters params) throws SQLException {
		String driverClassName = X_replaceTags(params.getDriverClass());

		// Checked after tag resolution, so a tag that resolves to blank also fails.
		if (StringUtils.isBlank(driverClassName)) {
			throw new NoDriverException();
		}

		String user = params.getUser();

		// A blank or null user is passed on unchanged.
		if (!com.talnoro.utils.StringUtils.isBlankOrNull(user)) {
			user = X_replaceTags(user);
		}

		Password password = params.getPassword();
		if (password != null) {
			String pass = password.getPassword();
			// A new Password holds the resolved text, so the Password object taken from params
			// keeps its tagged value.
			if (!com.talnoro.utils.StringUtils.isBlankOrNull(pass)) {
				pass = X_replaceTags(pass);
				final Password temp = new Password();
				temp.setPassword(pass);
				password = temp;
			}
		}

		String uri = X_replaceTags(params.getURL());

		String schema = X_replaceTags(params.getSchema());

		SslSettings sslSettings = params.getSslSettings();
		ProxyExtension.ProxyDefinition proxyDefinition = params.isUseProxy() ? params.getProxyDefinition() : null;

		// SQLExceptions pass through as they are, and any other Throwable from getConn is wrapped,
		// so callers only need to handle SQLException.
		try {
			return getConn(driverClassName, user, password, uri, schema, sslSettings, proxyDefinition);
		} catch(SQLException e) {
			throw e;
		} catch (Throwable t) {
			throw new SQLException(t);
		}
	}

	@Override
	public Connection getSimulationConnection(DbConnectionParameters params) throws SQLException {
		String driverClassName = null;
		// With the integrated database, the configured driver class is not used at all.
		if (params.getUseIntegratedDB()) {
			driverClassName = "org.apache.derby.jdbc.ClientDriver";
		} else {
			driverClassName = X_replaceTags(params.getDriverClass());

			if (StringUtils.isBlank(driverClassName)) {
				// Unlike getConnection, a blank driver here raises a plain SQLException, not
				// NoDriverException.
				throw new SQLException(GHMessages.ProjectDBConnectionFactory_noDriverClassSpecified);
			}
		}

		String user = params.getEffectiveStubUser();
		if (!com.talnoro.utils.StringUtils.isBlankOrNull(user)) {
			user = X_replaceTags(user);
		}

		Password password = params.getEffectiveStubPassword();
		if (password != null) {
			String pass = password.getPassword();
			if (!com.talnoro.utils.StringUtils.isBlankOrNull(pass)) {
				pass = X_replaceTags(pass);
				final Password temp = new Password();
				temp.setPassword(pass);
				password = temp;
			}
		}

		String url = X_replaceTags(params.getEffectiveStubUrl());
		SslSettings ssl = params.getStubSslSettings();
		ProxyExtension.ProxyDefinition proxyDefinition = params.isUseProxy() ? params.getProxyDefinition() : null;
		// The schema is passed as null. The stub schema is set after connecting, and only for
		// vendors whose VendorSupport, looked up from the driver class name, supports schemas.
		Connection conn = getConn(driverClassName, user, password, url, null, ssl, proxyDefinition);

		VendorSupport vendorSupport = VendorSupport.getFromDriverClassName(driverClassName);
		if (vendorSupport.supportsSchemas()) {
			vendorSupport.setDefaultSchema(conn, params.getEffectiveStubSchema());
		}

		return conn;
	}

	/**
	 * Builds a fresh replacer over the project's tag store on each call. If the result is null or
	 * a tag is not found, the input is returned unchanged; otherwise the result is converted with
	 * String.valueOf.
	 */
	private String X_replaceTags(final String data) {
		try {
			final TagDataStoreTagReplacer replacer = new TagDataStoreTagReplacer(m_tagDataStore);
			final Object obj = replacer.processTaggedString(data);
			if (obj == null) {
				return data;
			}
			return String.valueOf(obj);
		} catch (final TagNotFoundException e) {
			return data;
		}

	}
}
