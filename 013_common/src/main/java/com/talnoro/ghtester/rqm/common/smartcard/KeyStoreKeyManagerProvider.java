package com.talnoro.ghtester.rqm.common.smartcard;

import java.security.Provider;

/**
 * A security provider for JAZZ SmartCards
 */
public class KeyStoreKeyManagerProvider extends Provider {

    private static final long serialVersionUID = -8338671477529082299L;
    /**
     * This string is both the provider name and the algorithm under which the factory is
     * registered. SmartCardLoginInfo looks the factory up by it.
     */
    public static final String KEY_MANAGER_PROVIDER_NAME = "KeyStoreKeyManager";

    public KeyStoreKeyManagerProvider() {
        super(KEY_MANAGER_PROVIDER_NAME, 1.0, "Jazz Key Manager");

        // The factory entry is added only when no security manager is installed.
        if (System.getSecurityManager() == null) {
            // register the key manager factory under the provider name
            this.put("KeyManagerFactory." + KEY_MANAGER_PROVIDER_NAME, "com.talnoro.ghtester.rqm.common.smartcard.KeyStoreKeyManagerFactory");
        }
    }
}
