package com.talnoro.ssl;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * An SSL context set as the JVM's default (also for HttpsURLConnection) for a while, remembering
 * the ones it replaced so that they can be put back.
 */
public final class RestorableSSLContext {

	private final SSLContext m_previous;
	private final SSLSocketFactory m_previousHttpsFactory;

	private RestorableSSLContext(SSLContext previous, SSLSocketFactory previousHttpsFactory) {
		m_previous = previous;
		m_previousHttpsFactory = previousHttpsFactory;
	}

	/**
	 * Makes the context the JVM's default.
	 *
	 * @return what restores the previous default
	 */
	public static RestorableSSLContext install(SSLContext context) throws java.security.NoSuchAlgorithmException {
		RestorableSSLContext restorable = new RestorableSSLContext(SSLContext.getDefault(),
				HttpsURLConnection.getDefaultSSLSocketFactory());
		SSLContext.setDefault(context);
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
		return restorable;
	}

	/**
	 * Puts back the defaults that were replaced.
	 */
	public void restore() {
		SSLContext.setDefault(m_previous);
		HttpsURLConnection.setDefaultSSLSocketFactory(m_previousHttpsFactory);
	}
}
