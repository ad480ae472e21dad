package com.talnoro.ssl;

import com.talnoro.identity.IdentityObject;
import com.talnoro.identity.IdentityStoreResource;
import com.talnoro.identity.PasswordException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An identity store held in a Java key store file (PKCS12 or JKS), or in the bytes of one.
 */
public class KeyIdStore implements IdentityStoreResource {

	private final String m_name;
	private final String m_password;
	private final KeyStore m_keyStore;
	private final List<IdentityObject> m_identities = new ArrayList<IdentityObject>();

	/**
	 * An empty store with no key store.
	 */
	public KeyIdStore() {
		this(null, null, null);
	}

	/**
	 * @param keyStore the key store, or null for a store whose key store cannot be opened
	 */
	public KeyIdStore(String name, String password, KeyStore keyStore) {
		m_name = name;
		m_password = password;
		m_keyStore = keyStore;
	}

	/**
	 * @param path the key store file, also the name of the store
	 * @param createIfMissing make an empty key store when there is no file
	 * @param data the key store's bytes, read instead of the file when not null
	 * @throws PasswordException if the password does not open the key store
	 */
	public KeyIdStore(String path, String password, boolean createIfMissing, byte[] data) throws PasswordException {
		this(path, path, password, createIfMissing, data);
	}

	/**
	 * @param name the name of the store, such as its location before tags are resolved
	 * @param path the key store file
	 */
	public KeyIdStore(String name, String path, String password, boolean createIfMissing, byte[] data) throws PasswordException {
		this(name, password, X_load(path, password, createIfMissing, data));
	}

	private static KeyStore X_load(String path, String password, boolean createIfMissing, byte[] data) throws PasswordException {
		char[] pw = password == null ? null : password.toCharArray();
		try {
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			if (data != null) {
				ks.load(new ByteArrayInputStream(data), pw);
			} else if (path != null && new File(path).isFile()) {
				try (InputStream in = new FileInputStream(path)) {
					ks.load(in, pw);
				}
			} else if (createIfMissing) {
				ks.load(null, pw);
			} else {
				return null;
			}
			return ks;
		} catch (IOException e) {
			if (e.getCause() instanceof UnrecoverableKeyException) {
				throw new PasswordException("The password does not open the key store " + path, e);
			}
			throw new PasswordException("Cannot read the key store " + path + ": " + e.getMessage(), e);
		} catch (GeneralSecurityException e) {
			throw new PasswordException("Cannot read the key store " + path + ": " + e.getMessage(), e);
		}
	}

	/**
	 * @return true if the file is a key store this class can read
	 * @throws IOException when the file cannot be opened
	 */
	public static boolean isKeyStore(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			try {
				KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
				ks.load(in, null);
				return true;
			} catch (IOException | GeneralSecurityException | RuntimeException e) {
				return false;
			}
		}
	}

	@Override
	public String getName() {
		return m_name;
	}

	@Override
	public String getPassword() {
		return m_password;
	}

	@Override
	public KeyStore getKeyStore() {
		return m_keyStore;
	}

	@Override
	public synchronized void addIdentityObject(IdentityObject identity) {
		m_identities.add(identity);
	}

	@Override
	public synchronized Iterator<IdentityObject> getIdentityObjects() {
		return new ArrayList<IdentityObject>(m_identities).iterator();
	}

	@Override
	public synchronized IdentityStoreResource cloneIdentityStore() {
		KeyIdStore copy = new KeyIdStore(m_name, m_password, m_keyStore);
		for (IdentityObject o : m_identities) {
			KeyIdObject k = new KeyIdObject(o.getAlias(), copy);
			k.setPassword(o.getPassword());
			copy.m_identities.add(k);
		}
		return copy;
	}

	@Override
	public String toString() {
		return m_name == null ? "" : m_name;
	}
}
