package com.talnoro.ghtester.rqm.common.smartcard;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.hc.client5.http.ssl.NoopHostnameVerifier;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;

/**
 * HTTPS socket factory for client-certificate logins (smart card or keystore): it presents the key managers set
 * with {@link #setKeyManager(KeyManager[])} and trusts every server certificate and host name.
 */
public class TrustingSSLSocketFactory extends SSLConnectionSocketFactory {

    private static KeyManager[] keyManagers;

    private static final TrustManager TRUST_ALL = new X509TrustManager() {
        @Override
        public void checkClientTrusted(final X509Certificate[] chain, final String authType) {
        }

        @Override
        public void checkServerTrusted(final X509Certificate[] chain, final String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    };

    private TrustingSSLSocketFactory(final SSLContext context) {
        super(context, NoopHostnameVerifier.INSTANCE);
    }

    /**
     * Sets the key managers that factories made from now on present to the server.
     */
    public static synchronized void setKeyManager(final KeyManager[] managers) {
        keyManagers = managers;
    }

    /**
     * A factory over a new TLS context holding the key managers last set.
     */
    public static synchronized TrustingSSLSocketFactory getInstance() throws GeneralSecurityException {
        final SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers, new TrustManager[] { TRUST_ALL }, new SecureRandom());
        return new TrustingSSLSocketFactory(context);
    }
}
