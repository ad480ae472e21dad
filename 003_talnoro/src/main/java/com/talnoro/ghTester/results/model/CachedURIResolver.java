package com.talnoro.ghTester.results.model;

import java.io.StringReader;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

/**
 * A {@link URIResolver} implementation that caches the resolutions of another
 * {@link URIResolver}. This can greatly aid the performance of large number of
 * transforms being resolved against immutable non-true URI's (e.g. data-view
 * drawings)
 *
 */
public class CachedURIResolver implements URIResolver, URIResolverObserver {

    private final URIResolver parent;

    /**
     * Soft reference so the collector can drop the whole cache under memory pressure. The outer
     * key is href, the inner key is base, and the value is the resolved source text.
     */
    private SoftReference<Map<String, Map<String, String>>> cache;

    /** resolving parent */
    public CachedURIResolver(ObservableURIResolver parent) {
        this.parent = parent;
        this.cache = new SoftReference<Map<String, Map<String, String>>>(new HashMap<String, Map<String, String>>());

        // Registering as an observer is the only way entries get in: the parent reports each
        // resolution through resolved(), and resolve() here never writes the cache.
        parent.add(this);
    }

    /**
     * {@inheritDoc} This method first queries the cache for the results of
     * parent instances (indexed by href) that were previously resolved against
     * equivalent baseURI arguments. If such a result is not available, it
     * delegates to the parent resolver, caching the results for later use.
     */
    @Override
    public Source resolve(String href, String base) throws TransformerException {
        Map<String, Map<String, String>> tier1 = cache.get();

        // A null map means the collector cleared the cache, which is treated as a miss.
        if (tier1 != null) {
            Map<String, String> tier2 = tier1.get(href);

            if (tier2 != null) {
                String source = tier2.get(base);

                if (source != null) {
                    // Each hit gets a new reader, because a reader is consumed once it has been
                    // read. Returning a shared one would give the next transform an empty stream.
                    return new StreamSource(new StringReader(source));
                }
            }
        }

        // On a miss the parent resolves, and the cache fills only if the parent then calls
        // resolved().
        return parent.resolve(href, base);
    }

    /**
     * {@inheritDoc}
     * <p>
     * Internally notifies this cache that the specified source was resolved.
     */
    @Override
    public void resolved(String href, String base, String source) {
        Map<String, Map<String, String>> tier1 = cache.get();

        if (tier1 == null) {
            // The cache is rebuilt after the collector cleared the old map, so later hits work
            // again.
            cache = new SoftReference<Map<String, Map<String, String>>>(tier1 = new HashMap<String, Map<String, String>>());
        }

        Map<String, String> tier2 = tier1.get(href);

        if (tier2 == null) {
            tier1.put(href, tier2 = new HashMap<String, String>());
        }

        tier2.put(base, source);
    }
}
