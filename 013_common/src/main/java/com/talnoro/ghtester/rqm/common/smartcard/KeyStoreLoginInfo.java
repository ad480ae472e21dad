/*
 * Base for login sources that load a KeyStore lazily and turn it into TLS key managers. Subclasses
 * supply the store through createKeyStore and may override the input stream, the password and the
 * key manager factory. getKeyStore loads the store once under a lock and caches it in a volatile
 * field. A failed load is logged and leaves the cache null, so the next call tries again, and in
 * that case getKeyManagers returns an empty array.
 */
package com.talnoro.ghtester.rqm.common.smartcard;

import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;

/**
 * Allocates a KeyStore instance.
 */
public abstract class KeyStoreLoginInfo {

    private static final Logger logger = LoggerFactory.getLogger(KeyStoreLoginInfo.class);

    /**
     * Stays null until a load succeeds; it is volatile so a store set under the lock is seen by
     * every reader.
     */
    private volatile KeyStore keyStore;

    private KeyStore basicGetKeyStore() {
        return this.keyStore;
    }

    /**
     * Appends only aliases not already in the collection, so callers may pass a list that already
     * holds some entries.
     */
    protected void collectAliases(final List<String> aliasCollection) throws KeyStoreException {
        final KeyStore ks = getKeyStore();
        for (Enumeration<String> e = ks.aliases(); e.hasMoreElements();) {
            String alias = e.nextElement();
            if (aliasCollection.contains(alias)) {
                continue;
            }
            aliasCollection.add(alias);
        }
    }

    protected abstract KeyStore createKeyStore() throws KeyStoreException;

    public final List<String> getAliases() {
        final List<String> aliases = new ArrayList<String>(5);
        try {
            collectAliases(aliases);
            // Sorting happens only after collection succeeds; on a KeyStoreException the aliases
            // gathered so far are returned unsorted.
            Collections.sort(aliases);
        } catch (KeyStoreException e) {
            logger.log(Level.ERROR, e, "Exception while fetching list of keystore aliases",
                    new Object[0]);
        }
        return aliases;
    }

    protected KeyManagerFactory getKeyManagerFactory() throws NoSuchAlgorithmException {
        return KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    }

    /**
     * @return the key managers for this login info.
     * @throws NoSuchAlgorithmException
     * @throws UnrecoverableKeyException
     * @throws KeyStoreException
     */
    public final KeyManager[] getKeyManagers()
            throws NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException {
        final KeyManagerFactory kmf = getKeyManagerFactory();

        final KeyStore ks = getKeyStore();
        // When no store could be loaded, an empty array is returned instead of initialising the
        // factory.
        if (ks == null) {
            return new KeyManager[0];
        }
        // The password used to load the store is also used to unlock its keys in the factory.
        final char[] password = getPasswordCharacters();

        kmf.init(ks, password);
        return kmf.getKeyManagers();
    }

    /**
     * Loads the key store on first use.
     * 
     * @return the key store.
     */
    protected final KeyStore getKeyStore() {
        initializeKeyStore();
        return basicGetKeyStore();
    }

    protected final KeyStore getKeyStore(final String storeType) throws KeyStoreException {
        return KeyStore.getInstance(storeType);
    }

    /**
     * @return As per {@link KeyStore#load(java.io.InputStream, char[])} this
     *         may be <code>null</code>.
     */
    protected char[] getPasswordCharacters() {
        // Default is an empty password; subclasses override it to supply the real one.
        return new char[0];
    }

    private void initializeKeyStore() {
        synchronized (this) {
            // Checked inside the lock so that concurrent first calls load the store only once.
            if (basicGetKeyStore() != null) {
                return;
            }
            final KeyStore ks = loadKeyStore();
            setKeyStore(ks);
        }
    }

    private KeyStore loadKeyStore() {
        KeyStore ks = null;
        try {
            ks = createKeyStore();
            // A null stream, which the default openKeyStoreInputStream returns, is accepted by
            // KeyStore.load.
            final InputStream stream = openKeyStoreInputStream();
            final char[] password = getPasswordCharacters();
            try {
                ks.load(stream, password);
                return ks;
            } finally {
                // The stream is closed whether or not load succeeds.
                if (stream != null) {
                    stream.close();
                }
            }
        } catch (KeyStoreException e) {
            // Every failure path ends in null; the catch blocks differ only in the message they
            // log.
            logger.log(Level.ERROR, e, "Exception while loading keystore", new Object[0]);
            return null;
        } catch (CertificateException e) {
            logger.log(Level.ERROR, e, "Error loading the certificate", new Object[0]);
        } catch (FileNotFoundException e) {
            logger.log(Level.ERROR, e, "Certificate location specified doesn't exist",
                    new Object[0]);
        } catch (NoSuchAlgorithmException e) {
            String message = "The encryption algorithm " + (ks != null ? ks.getType() : "")
                    + " is not supported.";
            logger.log(Level.ERROR, e, message, new Object[0]);
        } catch (IOException e) {
            String message;
            Throwable cause = e.getCause();
            // KeyStore.load reports a wrong password as an IOException caused by an
            // UnrecoverableKeyException, and this check separates that case (or a padding failure)
            // from other I/O errors, which get the key-size message.
            if (cause instanceof UnrecoverableKeyException || cause instanceof BadPaddingException) {
                message = "Password specified for the keystore is invalid.";
            } else {
                message =
                        "Attempting to login has failed. The encryption key size is unsupported. Check that the appropriate Java security policy files are being used by the client.";
            }
            logger.log(Level.ERROR, e, message, new Object[0]);
        }
        return null;
    }

    /**
     * 
     * @return null if there is no input stream
     * @throws IOException
     */
    protected InputStream openKeyStoreInputStream() throws IOException {
        // The default of null means load reads from no stream.
        return null;
    }

    private void setKeyStore(final KeyStore ks) {
        this.keyStore = ks;
    }
}
