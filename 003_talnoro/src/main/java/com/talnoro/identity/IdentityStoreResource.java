package com.talnoro.identity;

import java.security.KeyStore;
import java.util.Iterator;

/**
 * A store of keys and certificates, with the keys whose passwords are known.
 */
public interface IdentityStoreResource {

	String getName();

	/**
	 * @return the password of the store
	 */
	String getPassword();

	/**
	 * @return the loaded store, or null if there is none
	 */
	KeyStore getKeyStore();

	void addIdentityObject(IdentityObject identity);

	Iterator<IdentityObject> getIdentityObjects();

	/**
	 * @return a copy that can be edited without changing this store
	 */
	IdentityStoreResource cloneIdentityStore();
}
