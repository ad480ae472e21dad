package com.talnoro.identity;

import com.talnoro.ltpa.LTPAEndpointResource;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The identities, identity stores and LTPA providers of the open project, by resource id, for
 * the transports and actions that authenticate with them. Also knows the key store of the
 * product's inbuilt certificate authority.
 */
public final class AuthenticationManager {

	/**
	 * The file names of the inbuilt certificate authority's key store and certificate, in the
	 * product's certificate folder.
	 */
	public interface InbuiltCertificateAuthorityFileNames {
		String getKeyStore();

		String getCertificate();
	}

	private static final AuthenticationManager INSTANCE = new AuthenticationManager();

	private static final String DEFAULT_KEY_STORE = "ca.p12";

	private static volatile InbuiltCertificateAuthorityFileNames s_caFileNames;

	private final Map<String, IdentityResource> m_identities = new LinkedHashMap<String, IdentityResource>();
	private final Map<String, IdentityStoreResource> m_stores = new LinkedHashMap<String, IdentityStoreResource>();
	private final Map<String, LTPAEndpointResource> m_ltpaEndpoints = new LinkedHashMap<String, LTPAEndpointResource>();

	private AuthenticationManager() {
	}

	public static AuthenticationManager getInstance() {
		return INSTANCE;
	}

	public synchronized void addIdentity(String id, IdentityResource identity) {
		m_identities.put(id, identity);
	}

	public synchronized void removeIdentity(String id) {
		m_identities.remove(id);
	}

	/**
	 * @return the identity of the id, or null
	 */
	public synchronized IdentityResource getIdentity(String id) {
		return m_identities.get(id);
	}

	public synchronized Iterator<String> getIdentityIds() {
		return new ArrayList<String>(m_identities.keySet()).iterator();
	}

	public synchronized void addIdentityStore(String id, IdentityStoreResource store, String name) {
		m_stores.put(id, store);
	}

	public synchronized void removeIdentityStore(String id) {
		m_stores.remove(id);
	}

	/**
	 * @return the store of the id, or null (also for a null id)
	 */
	public synchronized IdentityStoreResource getIdentityStore(String id) {
		return id == null ? null : m_stores.get(id);
	}

	public synchronized Iterator<String> getIdentityStoreIds() {
		return new ArrayList<String>(m_stores.keySet()).iterator();
	}

	public synchronized void addLTPAEndpoint(String id, LTPAEndpointResource endpoint, String name) {
		m_ltpaEndpoints.put(id, endpoint);
	}

	public synchronized void removeLTPAEndpoint(String id) {
		m_ltpaEndpoints.remove(id);
	}

	/**
	 * Forgets everything, as when the project closes.
	 */
	public synchronized void clear() {
		m_identities.clear();
		m_stores.clear();
		m_ltpaEndpoints.clear();
	}

	/**
	 * Sets the file names of the inbuilt certificate authority; null goes back to the product's
	 * default ones.
	 */
	public static void setInbuiltCertificateAuthorityFileNames(InbuiltCertificateAuthorityFileNames names) {
		s_caFileNames = names;
	}

	/**
	 * @return the key store of the inbuilt certificate authority, in the folder that the system
	 *         property {@code com.talnoro.certificates.dir} names (by default "certificates" in the
	 *         working folder)
	 */
	public static String getInbuiltKeyStorePath() {
		InbuiltCertificateAuthorityFileNames names = s_caFileNames;
		String keyStore = names == null || names.getKeyStore() == null ? DEFAULT_KEY_STORE : names.getKeyStore();
		return new File(System.getProperty("com.talnoro.certificates.dir", "certificates"), keyStore).getPath();
	}

	/**
	 * @return the password of the inbuilt key store: the system property
	 *         {@code com.talnoro.certificates.password}, by default "changeit"
	 */
	public static String getInbuiltKeyStorePassword() {
		return System.getProperty("com.talnoro.certificates.password", "changeit");
	}
}
