package com.talnoro.ltpa;

import com.talnoro.ssl.SslSettings;

/**
 * An LTPA provider: the web address where a user logs on with a form post to obtain an LTPA
 * token cookie.
 */
public class LTPAEndpointResource {

	private String m_name;
	private String m_host;
	private int m_port = 80;
	private String m_path;
	private String m_cookieName = LTPAVersion.VERSION_2.getDefaultCookieName();
	private String m_realm;
	private String m_version = LTPAVersion.VERSION_2.getVersionId();
	private SslSettings m_sslSettings = new SslSettings();

	public String getName() {
		return m_name;
	}

	public void setName(String name) {
		m_name = name;
	}

	public String getHost() {
		return m_host;
	}

	public void setHost(String host) {
		m_host = host;
	}

	public int getPort() {
		return m_port;
	}

	public void setPort(int port) {
		m_port = port;
	}

	public String getPath() {
		return m_path;
	}

	public void setPath(String path) {
		m_path = path;
	}

	public String getCookieName() {
		return m_cookieName;
	}

	public void setCookieName(String cookieName) {
		m_cookieName = cookieName;
	}

	public String getRealm() {
		return m_realm;
	}

	public void setRealm(String realm) {
		m_realm = realm;
	}

	/**
	 * @return the id of the token version, see {@link LTPAVersion}
	 */
	public String getVersion() {
		return m_version;
	}

	public void setVersion(String version) {
		m_version = version;
	}

	public SslSettings getSslSettings() {
		return m_sslSettings;
	}

	public void setSslSettings(SslSettings sslSettings) {
		m_sslSettings = sslSettings == null ? new SslSettings() : sslSettings;
	}

	/**
	 * @return the address of the logon form, such as https://host:443/path
	 */
	public String getURL() {
		String path = m_path == null ? "" : m_path;
		if (!path.startsWith("/")) {
			path = "/" + path;
		}
		return (m_sslSettings.isUseSsl() ? "https" : "http") + "://" + m_host + ":" + m_port + path;
	}

	@Override
	public String toString() {
		return getURL();
	}
}
