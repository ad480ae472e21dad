package com.talnoro.ghTester.environment.tasks.nv;

import com.talnoro.ghTester.environment.tasks.nv.shunra.ShunraNetworkVirtualisation;
import com.talnoro.ghTester.nls.GHMessages;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Static registry of known providers, fixed when the class is loaded.
 */
final class NetworkVirtualisationProviders {

    private static final Set<NetworkVirtualisationProvider> PROVIDERS;

    static {
        final Set<NetworkVirtualisationProvider> temp = new HashSet<NetworkVirtualisationProvider>();
        temp.add(new ShunraNetworkVirtualisation());
        // Wrapped as unmodifiable, so providers cannot be added or removed after loading.
        PROVIDERS = Collections.unmodifiableSet(temp);
    }

    private NetworkVirtualisationProviders() {
        // Private constructor to prevent the creation of any instances of this class.
    }

    /**
     * Provides a list of network virtualisation providers known to GHTester.
     *
     * @return a list of network virtualisation providers known to GHTester.
     */
    public static Set<String> getProviderIds() {
        // Returns a new mutable HashSet copied from a transformed view. Changing it does not touch
        // the registry, and its iteration order is unspecified.
        return new HashSet<String>(Collections2.transform(PROVIDERS, new Function<NetworkVirtualisationProvider, String>() {

            /**
             * {@inheritDoc}
             */
            @Override
            public String apply(final NetworkVirtualisationProvider from) {
                return from.getProviderId();
            }
        }));
    }

    /**
     * Returns the network virtualisation provider with the specified ID.
     *
     * @param providerId
     *         the ID of the provider to look up.
     * @return the network virtualisation provider with the specified ID.
     * @throws UnrecognisedNetworkVirtualisationProviderException
     *         if <code>providerId</code> is not recognised.
     */
    public static NetworkVirtualisationProvider getProvider(final String providerId) throws UnrecognisedNetworkVirtualisationProviderException {
        // Linear scan where the first matching ID wins. A null ID never matches and ends in the
        // exception.
        for (final NetworkVirtualisationProvider provider : PROVIDERS) {
            if (provider.getProviderId().equals(providerId)) {
                return provider;
            }
        }
        throw new UnrecognisedNetworkVirtualisationProviderException(MessageFormat.format(GHMessages.NetworkVirtualisationProviders_unknownProvider, providerId));
    }

}
