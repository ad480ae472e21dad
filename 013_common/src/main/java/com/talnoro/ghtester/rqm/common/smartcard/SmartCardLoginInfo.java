package com.talnoro.ghtester.rqm.common.smartcard;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.KeyManagerFactory;

/**
 * Responsible for obtaining the smart card Key store and providing a Key
 * Manager.
 */
public class SmartCardLoginInfo extends KeyStoreLoginInfo {

    /**
     * This leaves any alias set earlier for KeyStoreKeyManager in place.
     */
    public SmartCardLoginInfo() {
        super();
    }

    /**
     * 
     * @param alias
     *            for the certificate.
     */
    public SmartCardLoginInfo(final String alias) {
        super();
        // This sets the preferred alias for every KeyStoreKeyManager, not just the ones this
        // instance creates.
        KeyStoreKeyManager.setClientAlias(alias);
    }

    @Override
    protected KeyStore createKeyStore() throws KeyStoreException {
        return getKeyStore("Windows-MY");
    }

    @Override
    protected KeyManagerFactory getKeyManagerFactory() throws NoSuchAlgorithmException {
        return KeyManagerFactory.getInstance(KeyStoreKeyManagerProvider.KEY_MANAGER_PROVIDER_NAME);
    }
}
