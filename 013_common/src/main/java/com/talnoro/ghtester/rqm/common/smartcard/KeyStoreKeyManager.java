/*
 * Serves client certificates for TLS from a KeyStore. To find aliases it scans the store's
 * private-key entries and keeps those whose certificate public key uses the requested algorithm.
 * The chain and private key for the chosen alias are read from the same store with the password
 * given to the constructor. A static alias, when set, overrides the choice for every instance.
 * Server-side alias methods return null, and lookup failures are logged and turned into null or
 * shorter results instead of being thrown.
 */
package com.talnoro.ghtester.rqm.common.smartcard;

import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.net.Socket;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.net.ssl.X509KeyManager;

/**
 * A X509KeyManager that effectively just delegates through to a given KeyStore.
 */
public class KeyStoreKeyManager implements X509KeyManager {

    private static final Logger logger = LoggerFactory.getLogger(KeyStoreKeyManager.class);

    /**
     * Shared by all instances through setClientAlias; once it is non-null it is returned whenever
     * at least one alias matches, whether or not it is among those matches.
     */
    private static String clientAlias = null;

    public static void setClientAlias(final String clientAlias) {
        KeyStoreKeyManager.clientAlias = clientAlias;
    }

    private KeyStore keyStore = null;
    private char[] password = null;

    public KeyStoreKeyManager(final KeyStore key_store, final char[] pw) {
        keyStore = key_store;
        password = pw;
    }

    /**
     * Receives the matched aliases. It returns null when nothing matched, then the static override
     * if one is set, and otherwise the first match in key-type order.
     */
    private String chooseClientAlias(final List<String> keyTypes) {
        if (keyTypes.isEmpty()) {
            return null;
        }
        if (clientAlias != null) {
            return clientAlias;
        }
        return keyTypes.get(0);
    }

    @Override
    public String chooseClientAlias(final String[] keyType, final Principal[] issuers, final Socket socket) {
        // For example, keyType {"RSA","EC"} with store aliases a (RSA) and b (EC) gives [a, b], so
        // a is chosen unless an override is set.
        List<String> possibleAliases = getAllClientAliases(keyType, issuers);
        return chooseClientAlias(possibleAliases);
    }

    @Override
    public String chooseServerAlias(final String keyType, final Principal[] issuers, final Socket socket) {
        // Unused:
        return null;
    }

    /**
     * Walks the key types in the order given and keeps only the first occurrence of each alias, so
     * the result has no duplicates and keeps that order.
     */
    private List<String> getAllClientAliases(final String[] keyTypeArray, final Principal[] issuers) {
        List<String> returns = new ArrayList<String>(15);
        for (String keyType : keyTypeArray) {
            final String[] clientAliases = getClientAliases(keyType, issuers);
            for (String alias : clientAliases) {
                if (!returns.contains(alias)) {
                    returns.add(alias);
                }
            }
        }
        return returns;
    }

    @Override
    public X509Certificate[] getCertificateChain(final String keyAlias) {
        try {
            // A null chain, as for an unknown alias, is passed on as null; otherwise each entry is
            // cast to X509Certificate.
            Certificate[] chain = this.keyStore.getCertificateChain(keyAlias);
            if (chain == null) {
                return null;
            }
            List<X509Certificate> result = new ArrayList<X509Certificate>(chain.length);
            for (int i = 0; i < chain.length; i++) {
                result.add((X509Certificate) chain[i]);
            }

            return result.toArray(new X509Certificate[0]);
        } catch (KeyStoreException e) {
            logger.log(Level.ERROR, e,
                    "Exception while fetching certificate chain for keystore alias: " + keyAlias,
                    new Object[0]);
            return null;
        }
    }

    @Override
    public String[] getClientAliases(final String keyType, final Principal[] issuers) {
        Vector<String> temp = new Vector<String>();
        try {
            Enumeration<String> aliases = this.keyStore.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                // Only private-key entries qualify, so certificate-only entries are skipped before
                // any password is used.
                if (this.keyStore.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class)) {
                    try {
                        KeyStore.PrivateKeyEntry privKey = (KeyStore.PrivateKeyEntry) this.keyStore.getEntry(alias,
                                new KeyStore.PasswordProtection(this.password));
                        X509Certificate cert = (X509Certificate) privKey.getCertificate();
                        // The match is an exact, case-sensitive comparison with the key's
                        // algorithm name, such as "RSA".
                        if (keyType.equals(cert.getPublicKey().getAlgorithm())) {
                            temp.add(alias);
                        }
                    } catch (UnrecoverableEntryException e) {
                        // An unreadable entry is logged and skipped so the remaining aliases are
                        // still examined; a KeyStoreException below instead ends the scan and
                        // returns the aliases found so far.
                        logger.log(Level.ERROR, e, "Exception while fetching client aliases",
                                new Object[0]);
                    } catch (NoSuchAlgorithmException e) {
                        logger.log(Level.ERROR, e, "Exception while fetching client aliases",
                                new Object[0]);
                    }
                }
            }
        } catch (KeyStoreException e) {
            logger.log(Level.ERROR, e, "Exception while fetching client aliases", new Object[0]);
        }
        return temp.toArray(new String[0]);
    }

    @Override
    public PrivateKey getPrivateKey(final String alias) {
        try {
            // Uses the same password as the entry lookup, and each failure is logged before
            // falling through to return null.
            return (PrivateKey) this.keyStore.getKey(alias, this.password);
        } catch (UnrecoverableKeyException e) {
            logger.log(Level.ERROR, e,
                    "Exception while fetching private key for alias: " + alias, new Object[0]);
        } catch (KeyStoreException e) {
            logger.log(Level.ERROR, e,
                    "Exception while fetching private key for alias: " + alias, new Object[0]);
        } catch (NoSuchAlgorithmException e) {
            logger.log(Level.ERROR, e,
                    "Exception while fetching private key for alias: " + alias, new Object[0]);
        }
        return null;
    }

    @Override
    public String[] getServerAliases(final String keyType, final Principal[] issuers) {
        // Unless we are implementing a HTTPS server. it is safe to ignore
        // this
        return null;
    }
}
