package com.talnoro.ghtester.rqm.common.smartcard;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;

/**
 * This class is responsible for obtaining the Key store and providing a Key
 * Manager based on custom SSL certificates.
 */
public class SSLCertificateLoginInfo extends KeyStoreLoginInfo {

    private final String certificateLocation;
    private final String certificatePassword;

    /**
     * 
     * @param certificateLocation
     *            where the certificate is located
     * @param password
     *            for the certificate
     */
    public SSLCertificateLoginInfo(final String certificateLocation, final String password) {
        super();
        this.certificateLocation = certificateLocation;
        this.certificatePassword = password;
    }

    @Override
    protected KeyStore createKeyStore() throws KeyStoreException {
        return getKeyStore("PKCS12");
    }

    @Override
    protected char[] getPasswordCharacters() {
        return this.certificatePassword != null ? this.certificatePassword.toCharArray()
                : new char[0];
    }

    @Override
    protected InputStream openKeyStoreInputStream() throws IOException {
        return new FileInputStream(this.certificateLocation);
    }
}
