package com.talnoro.ghTester.filemonitor.io.file.remoting;

import com.talnoro.ghTester.filemonitor.io.file.AbstractRemoting;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A remote file system reached on a host (and port, 0 for the protocol's own) as a user. The
 * connection path names the user but never the password, which each protocol hands over in its
 * own way.
 */
public abstract class CredentialsBean extends AbstractRemoting {

	private String hostname;
	private int port;
	private String username;
	private String password;

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return the URI of the path on the host, such as "sftp://bob@host:2222/var/log"; the user
	 *         name is percent-encoded
	 */
	protected String getRootPath(String scheme, String path) {
		StringBuilder sb = new StringBuilder(scheme).append("://"); //$NON-NLS-1$
		if (username != null && !username.isEmpty()) {
			try {
				sb.append(URLEncoder.encode(username, "UTF-8").replace("+", "%20")).append('@'); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		sb.append(hostname);
		if (port > 0) {
			sb.append(':').append(port);
		}
		if (path == null || !path.startsWith("/")) { //$NON-NLS-1$
			sb.append('/');
		}
		return sb.append(path == null ? "" : path).toString(); //$NON-NLS-1$
	}
}
