package com.talnoro.ssl;

import com.talnoro.identity.AuthenticationManager;
import com.talnoro.identity.IdentityStoreResource;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The SSL trust to use for connections to given hosts and ports, such as the directory a project
 * logs on to. Connections made through {@link RegistrySocketFactory} use it; other hosts get the
 * JVM's default trust.
 */
public enum SSLRegistry {

	INSTANCE;

	private final Map<String, SSLContext> m_contexts = new ConcurrentHashMap<String, SSLContext>();

	private static String X_key(String host, int port) {
		return host.toLowerCase() + ":" + port;
	}

	/**
	 * Trusts every certificate that the host presents on the port.
	 *
	 * @param name names the registration
	 */
	public void registerConnection(String host, int port, String name) {
		TrustManager trustAll = new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};
		m_contexts.put(X_key(host, port), X_context(new TrustManager[] { trustAll }));
	}

	/**
	 * Trusts the certificates of the settings' trust store, an identity store of the
	 * AuthenticationManager, for the host and port.
	 *
	 * @param name names the registration
	 */
	public void registerConnection(String host, int port, SslSettings settings, String name) {
		IdentityStoreResource store = AuthenticationManager.getInstance().getIdentityStore(settings.getClientTrustStoreId());
		if (store == null || store.getKeyStore() == null) {
			m_contexts.remove(X_key(host, port));
			return;
		}
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(store.getKeyStore());
			m_contexts.put(X_key(host, port), X_context(tmf.getTrustManagers()));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static SSLContext X_context(TrustManager[] trustManagers) {
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, trustManagers, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the SSL context registered for the host and port, or the JVM's default one
	 */
	public SSLContext getSSLContext(String host, int port) {
		SSLContext context = m_contexts.get(X_key(host, port));
		if (context != null) {
			return context;
		}
		try {
			return SSLContext.getDefault();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Makes SSL sockets with the trust registered for the host and port they connect to. JNDI
	 * finds it by name, through {@link #getDefault()}.
	 */
	public static class RegistrySocketFactory extends SocketFactory {

		public static SocketFactory getDefault() {
			return new RegistrySocketFactory();
		}

		@Override
		public Socket createSocket() throws IOException {
			throw new IOException("An SSL socket needs its host to choose its trust");
		}

		@Override
		public Socket createSocket(String host, int port) throws IOException {
			return INSTANCE.getSSLContext(host, port).getSocketFactory().createSocket(host, port);
		}

		@Override
		public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
			return INSTANCE.getSSLContext(host, port).getSocketFactory().createSocket(host, port, localHost, localPort);
		}

		@Override
		public Socket createSocket(InetAddress host, int port) throws IOException {
			return INSTANCE.getSSLContext(host.getHostName(), port).getSocketFactory().createSocket(host, port);
		}

		@Override
		public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
			return INSTANCE.getSSLContext(address.getHostName(), port).getSocketFactory().createSocket(address, port,
					localAddress, localPort);
		}
	}
}
