package com.ibm.rational.rit.rtcpclient.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

/**
 * The TLS settings of a connection to the server: which certificates are trusted and whether the
 * host name must match the certificate. Made by {@link RTCPSSLConfigurations}.
 */
public interface RTCPSSLConfiguration {

	SSLContext getSSLContext();

	X509TrustManager getTrustManager();

	HostnameVerifier getHostnameVerifier();
}
