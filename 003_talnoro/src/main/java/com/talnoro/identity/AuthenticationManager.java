package com.talnoro.identity;

import com.talnoro.ltpa.LTPAEndpointResource;
import com.talnoro.utils.systemproperties.InstallLocation;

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
	private final Map<String, String> m_storeNames = new LinkedHashMap<String, String>();
	private final Map<String, LTPAEndpointResource> m_ltpaEndpoints = new LinkedHashMap<String, LTPAEndpointResource>();
	private final Map<String, String> m_ltpaNames = new LinkedHashMap<String, String>();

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

	/**
	 * @param name the name to show for the store
	 */
	public synchronized void addIdentityStore(String id, IdentityStoreResource store, String name) {
		m_stores.put(id, store);
		m_storeNames.put(id, name);
	}

	public synchronized void removeIdentityStore(String id) {
		m_stores.remove(id);
		m_storeNames.remove(id);
	}

	/**
	 * @return the store of the id, or null (also for a null id)
	 */
	public synchronized IdentityStoreResource getIdentityStore(String id) {
		return id == null ? null : m_stores.get(id);
	}

	/**
	 * @return the name given for the store of the id, or null
	 */
	public synchronized String getIdentityStoreName(String id) {
		return m_storeNames.get(id);
	}

	public synchronized Iterator<String> getIdentityStoreIds() {
		return new ArrayList<String>(m_stores.keySet()).iterator();
	}

	/**
	 * @param name the name to show for the provider
	 */
	public synchronized void addLTPAEndpoint(String id, LTPAEndpointResource endpoint, String name) {
		m_ltpaEndpoints.put(id, endpoint);
		m_ltpaNames.put(id, name);
	}

	public synchronized void removeLTPAEndpoint(String id) {
		m_ltpaEndpoints.remove(id);
		m_ltpaNames.remove(id);
	}

	public synchronized Iterator<String> getLTPAEndpointIds() {
		return new ArrayList<String>(m_ltpaEndpoints.keySet()).iterator();
	}

	/**
	 * @return the name given for the LTPA provider of the id, or null
	 */
	public synchronized String getLTPAEndpointName(String id) {
		return m_ltpaNames.get(id);
	}

	/**
	 * Forgets everything, as when the project closes.
	 */
	public synchronized void clear() {
		m_identities.clear();
		m_stores.clear();
		m_storeNames.clear();
		m_ltpaEndpoints.clear();
		m_ltpaNames.clear();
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
	 *         property {@code com.talnoro.certificates.dir} names (by default "certificates" beside
	 *         the product's start script)
	 */
	public static String getInbuiltKeyStorePath() {
		InbuiltCertificateAuthorityFileNames names = s_caFileNames;
		String keyStore = names == null || names.getKeyStore() == null ? DEFAULT_KEY_STORE : names.getKeyStore();
		final String folder = System.getProperty("com.talnoro.certificates.dir");
		return new File(folder != null ? new File(folder) : new File(InstallLocation.getLauncherDirectory(), "certificates"), keyStore).getPath();
	}

	/**
	 * @return the password of the inbuilt key store: the system property
	 *         {@code com.talnoro.certificates.password}, by default "changeit"
	 */
	public static String getInbuiltKeyStorePassword() {
		return System.getProperty("com.talnoro.certificates.password", "changeit");
	}
}
