package com.talnoro.ssl;

import com.talnoro.identity.CertificateSettings;
import com.talnoro.identity.IdentityObject;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.identity.IdentityResource;
import com.talnoro.identity.IdentityStoreResource;
import com.talnoro.identity.IdentityType;

import java.io.IOException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * SSL helpers for outgoing HTTPS connections.
 */
public final class SSLUtils {

	private SSLUtils() {
	}

	/**
	 * @return true if the URL is an https one
	 */
	public static boolean isHTTPS(URL url) {
		return url != null && "https".equalsIgnoreCase(url.getProtocol());
	}

	/**
	 * Removes, for a while, the security providers that hand out keys and certificates held
	 * outside Java (PKCS#11 devices, the Windows certificate store), which break the SSL handshakes
	 * of older HTTP clients.
	 *
	 * @return the providers removed, with their positions, for
	 *         {@link #reAddUnwantedProviders(Map)}
	 */
	public static Map<Provider, Integer> removeUnwantedProviders() {
		Map<Provider, Integer> removed = new LinkedHashMap<Provider, Integer>();
		Provider[] providers = Security.getProviders();
		for (int i = 0; i < providers.length; i++) {
			String name = providers[i].getName();
			if (name.startsWith("SunPKCS11") || name.equals("SunMSCAPI")) {
				removed.put(providers[i], i + 1);
			}
		}
		for (Provider p : removed.keySet()) {
			Security.removeProvider(p.getName());
		}
		return removed;
	}

	/**
	 * Puts back providers removed by {@link #removeUnwantedProviders()}, at their positions.
	 */
	public static void reAddUnwantedProviders(Map<Provider, Integer> providers) {
		for (Map.Entry<Provider, Integer> e : providers.entrySet()) {
			Security.insertProviderAt(e.getKey(), e.getValue());
		}
	}

	/**
	 * Runs the work with the client certificate of the provider's chosen identity presented to
	 * HTTPS servers, then puts the JVM's default SSL settings back. Without a certificate identity
	 * the work runs as it is.
	 */
	public static void runUsingIdentityForUrl(URL url, IdentityProvider provider, Runnable work) throws IOException {
		IdentityResource identity = provider == null ? null : provider.getSelectedIdentity();
		if (!isHTTPS(url) || identity == null || identity.getType() != IdentityType.CERTIFICATE) {
			work.run();
			return;
		}
		CertificateSettings cert = identity.getCertificateSettings();
		IdentityStoreResource store = provider.getStore(cert.getIdentityStoreId());
		if (store == null || store.getKeyStore() == null) {
			throw new IOException("No identity store for the certificate " + cert.getAlias());
		}
		RestorableSSLContext restorable;
		try {
			KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
			keys.load(null, null);
			String password = X_keyPassword(store, cert.getAlias());
			char[] pw = password.toCharArray();
			keys.setKeyEntry(cert.getAlias(), store.getKeyStore().getKey(cert.getAlias(), pw), pw,
					store.getKeyStore().getCertificateChain(cert.getAlias()));
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, pw);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
			restorable = RestorableSSLContext.install(context);
		} catch (GeneralSecurityException e) {
			throw new IOException(e.getMessage(), e);
		}
		try {
			work.run();
		} finally {
			restorable.restore();
		}
	}

	private static String X_keyPassword(IdentityStoreResource store, String alias) {
		Iterator<IdentityObject> it = store.getIdentityObjects();
		while (it.hasNext()) {
			IdentityObject o = it.next();
			if (o.getAlias().equals(alias)) {
				return o.getPassword() == null ? "" : o.getPassword();
			}
		}
		return store.getPassword() == null ? "" : store.getPassword();
	}
}
