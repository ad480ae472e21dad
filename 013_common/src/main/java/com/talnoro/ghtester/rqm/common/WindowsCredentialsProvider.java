/*
 * Wraps another credentials store so that lookups for the NTLM or Negotiate schemes get the
 * CurrentWindowsCredentials instance, while lookups for every other scheme, and all writes and
 * clears, go to the wrapped store.
 */
package com.talnoro.ghtester.rqm.common;

import org.apache.hc.client5.http.auth.AuthScope;
import org.apache.hc.client5.http.auth.Credentials;
import org.apache.hc.client5.http.auth.CredentialsStore;
import org.apache.hc.core5.annotation.Contract;
import org.apache.hc.core5.annotation.ThreadingBehavior;
import org.apache.hc.core5.http.protocol.HttpContext;
import org.apache.hc.core5.util.Args;

/**
 * A {@link CredentialsStore} that supplies the current Windows login
 * credentials for NTLM/Negotiate authentication and delegates all other
 * schemes to the wrapped store.
 */
@Contract(threading = ThreadingBehavior.SAFE)
public class WindowsCredentialsProvider implements CredentialsStore {

    private final CredentialsStore provider;

    public WindowsCredentialsProvider(final CredentialsStore provider) {
        super();
        // Args.notNull rejects a null store when the object is built, so the delegating methods
        // below can call it without a check.
        this.provider = Args.notNull(provider, "Credentials provider");
    }

    @Override
    public Credentials getCredentials(final AuthScope authscope, final HttpContext context) {
        final String scheme = authscope.getSchemeName();

        // Scheme names are compared ignoring case, so "ntlm" or "NEGOTIATE" also take this branch,
        // and anything stored in the wrapped store for these two schemes is never returned.
        if ("NTLM".equalsIgnoreCase(scheme) || "Negotiate".equalsIgnoreCase(scheme)) {
            return CurrentWindowsCredentials.INSTANCE;
        } else {
            return provider.getCredentials(authscope, context);
        }
    }

    @Override
    public void setCredentials(final AuthScope authscope, final Credentials credentials) {
        provider.setCredentials(authscope, credentials);
    }

    @Override
    public void clear() {
        provider.clear();
    }
}
