/*
 * Key manager factory service that hands out KeyStoreKeyManager instances built from the KeyStore
 * and password given to engineInit(KeyStore, char[]); the parameter-spec form of init leaves both
 * unset.
 */
package com.talnoro.ghtester.rqm.common.smartcard;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactorySpi;
import javax.net.ssl.ManagerFactoryParameters;

/**
 * A factory that should build KeyStore-backed KeyManagers
 */
public class KeyStoreKeyManagerFactory extends KeyManagerFactorySpi {

    private char[] password;
    private KeyStore ks;

    @Override
    protected KeyManager[] engineGetKeyManagers() {
        // Makes a new manager on each call, and every one shares this factory's keystore and
        // password copy.
        return new KeyStoreKeyManager[] { new KeyStoreKeyManager(this.ks, this.password) };
    }

    @Override
    protected void engineInit(final ManagerFactoryParameters spec) throws InvalidAlgorithmParameterException {
        // Not using for now.
    }

    @Override
    protected void engineInit(final KeyStore keystore, final char[] pw)
            throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        this.ks = keystore;
        // Copies the password so later changes to the caller's array do not affect it; pw must be
        // non-null because its length is read.
        this.password = new char[pw.length];
        System.arraycopy(pw, 0, this.password, 0, pw.length);
    }
}
