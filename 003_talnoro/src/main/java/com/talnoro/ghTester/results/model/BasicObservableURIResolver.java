/*
 * Relays each resolved URI to the registered observers, leaving out the resolver that relays it.
 */
package com.talnoro.ghTester.results.model;

import java.util.Collection;
import java.util.HashSet;

public abstract class BasicObservableURIResolver implements ObservableURIResolver, URIResolverObserver {
    /**
     * Static, so observers added through any instance are notified by every instance; adding the
     * same observer twice keeps one entry in the HashSet.
     */
    private static final Collection<URIResolverObserver> listeners = new HashSet<URIResolverObserver>();

    @Override
    public void add(URIResolverObserver observer) {
        listeners.add(observer);
    }

    @Override
    public void remove(URIResolverObserver observer) {
        listeners.remove(observer);
    }

    @Override
    public void resolved(String href, String base, String source) {
        for (URIResolverObserver observer : listeners) {
            // Skips this instance, so a resolver registered as an observer does not get back the
            // notice it is relaying.
            if (observer != this) {
                observer.resolved(href, base, source);
            }
        }
    }
}
