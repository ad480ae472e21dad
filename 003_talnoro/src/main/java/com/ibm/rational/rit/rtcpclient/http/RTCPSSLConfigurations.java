/*
 * Every configuration ends in configuration(), which wraps one X509 trust manager in a new TLS
 * SSLContext. The trust-store and trust-none kinds go through fromStore. fromStore uses the
 * platform's default trust manager algorithm and HttpsURLConnection's default host name verifier.
 */
package com.ibm.rational.rit.rtcpclient.http;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/** The three kinds of server TLS settings: trust a trust store, trust every server, trust none. */
public final class RTCPSSLConfigurations {

	private RTCPSSLConfigurations() {
	}

	/**
	 * Trusts the certificates of the trust store at {@code path} (its type taken from the name:
	 * PKCS12 for .p12/.pfx, else the JVM's default type); host names are verified.
	 */
	public static RTCPSSLConfiguration create(String path, String password) throws GeneralSecurityException, IOException {
		// Lower-casing makes the extension test case-blind, so "certs.P12" is read as PKCS12.
		final String lower = path.toLowerCase();
		final KeyStore store = KeyStore.getInstance(lower.endsWith(".p12") || lower.endsWith(".pfx") ? "PKCS12" : KeyStore.getDefaultType());
		try (InputStream in = new FileInputStream(path)) {
			// A null password is passed on as null rather than as an empty array.
			store.load(in, password == null ? null : password.toCharArray());
		}
		return fromStore(store);
	}

	/** Trusts every server certificate and host name. */
	public static RTCPSSLConfiguration createTrustAllConfiguration() throws GeneralSecurityException {
		final X509TrustManager all = new X509TrustManager() {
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
		// The verifier accepts every host name.
		return configuration(all, (host, session) -> true);
	}

	/** Trusts no server certificate: every https connection is refused. */
	public static RTCPSSLConfiguration createTrustNoneConfiguration() throws GeneralSecurityException {
		final KeyStore empty = KeyStore.getInstance(KeyStore.getDefaultType());
		try {
			// Loading null sets up an empty store, which a KeyStore needs before it can be used.
			empty.load(null, null);
		} catch (IOException e) {
			throw new GeneralSecurityException(e);
		}
		return fromStore(empty);
	}

	private static RTCPSSLConfiguration fromStore(KeyStore store) throws GeneralSecurityException {
		final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(store);
		// The first X509 trust manager the factory makes is used; if there is none, an exception
		// is thrown.
		for (TrustManager tm : tmf.getTrustManagers()) {
			if (tm instanceof X509TrustManager) {
				return configuration((X509TrustManager) tm, HttpsURLConnection.getDefaultHostnameVerifier());
			}
		}
		throw new GeneralSecurityException("No X509 trust manager for the trust store");
	}

	private static RTCPSSLConfiguration configuration(final X509TrustManager trustManager, final HostnameVerifier verifier)
			throws GeneralSecurityException {
		final SSLContext context = SSLContext.getInstance("TLS");
		// Null key managers mean no client certificate is offered; a null random source takes the
		// provider's default.
		context.init(null, new TrustManager[] { trustManager }, null);
		return new RTCPSSLConfiguration() {
			@Override
			public SSLContext getSSLContext() {
				return context;
			}

			@Override
			public X509TrustManager getTrustManager() {
				return trustManager;
			}

			@Override
			public HostnameVerifier getHostnameVerifier() {
				return verifier;
			}
		};
	}
}
