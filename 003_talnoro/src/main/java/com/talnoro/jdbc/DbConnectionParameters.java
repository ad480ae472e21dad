package com.talnoro.jdbc;

import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.ghtester.rqm.execution.password.Password;
import com.talnoro.ssl.SslSettings;

/**
 * The settings needed to open a connection to a live database and to its stub (simulation)
 * database.
 */
public interface DbConnectionParameters {

	String getDriverClass();

	String getURL();

	/**
	 * @return the URL with its tags resolved
	 */
	String getResolvedURL();

	String getUser();

	Password getPassword();

	String getSchema();

	SslSettings getSslSettings();

	boolean isUseProxy();

	ProxyExtension.ProxyDefinition getProxyDefinition();

	/**
	 * @return true if the stub data lives in the integrated database rather than in a database of
	 *         the user's
	 */
	boolean getUseIntegratedDB();

	String getStubUrl();

	String getStubSchema();

	SslSettings getStubSslSettings();

	/**
	 * @return the stub user, or the live user when no stub user is set
	 */
	String getEffectiveStubUser();

	/**
	 * @return the stub password, or the live password when no stub password is set
	 */
	Password getEffectiveStubPassword();

	/**
	 * @return the integrated database URL, else the stub URL, or the live URL when no stub URL is
	 *         set
	 */
	String getEffectiveStubUrl();

	/**
	 * @return the stub schema, or the live schema when no stub schema is set
	 */
	String getEffectiveStubSchema();

	boolean isTimestampFormattingEnabled();

	int getTimestampPrecision();

	boolean isTimestampFormatZero();
}
