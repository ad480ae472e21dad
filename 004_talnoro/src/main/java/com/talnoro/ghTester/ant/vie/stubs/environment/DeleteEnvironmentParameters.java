/*
 * Appends delete options to a request URI as query parameters. The constructor keeps three
 * optional settings; transform wraps the given URI in a URIBuilder, addParameters writes "force"
 * and "forceUnless" from those settings, and generateListParameterValue turns whitespace-separated
 * names into comma-separated lists.
 */
package com.talnoro.ghTester.ant.vie.stubs.environment;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.hc.core5.net.URIBuilder;

public class DeleteEnvironmentParameters implements UriTransformer {
    private static final String FORCE_PARAM = "force";
    private static final String FORCE_UNLESS_PARAM = "forceUnless";
    private static final String FORCE_ALL_VALUE = "all";
    private final Boolean force;
    private final String forceIf;
    private final String forceUnless;

    public DeleteEnvironmentParameters(final Boolean force, final String forceIf, final String forceUnless) {
        this.force = force;
        this.forceIf = forceIf;
        this.forceUnless = forceUnless;
    }

    @Override
    public URI transform(final URI uri) throws URISyntaxException {
        return addParameters(new URIBuilder(uri));
    }

    private URI addParameters(final URIBuilder uriBuilder) throws URISyntaxException {
        boolean forceAll = false;
        // A true force wins over forceIf: forceAll stops a second "force" parameter, so force=true
        // with forceIf="a b" gives only force=all. A null Boolean counts as false.
        if (force != null && force) {
            forceAll = true;
            uriBuilder.addParameter(FORCE_PARAM, FORCE_ALL_VALUE);
        }
        
        if (!forceAll && forceIf != null) {
            uriBuilder.addParameter(FORCE_PARAM, generateListParameterValue(forceIf));
        }
        
        // forceUnless does not depend on force, so it is added even when force=all is set.
        if (forceUnless != null) {
            uriBuilder.addParameter(FORCE_UNLESS_PARAM, generateListParameterValue(forceUnless));
        }
        
        return uriBuilder.build();
    }

    /**
     * Splits on runs of whitespace and joins with commas, so "dev  test qa" gives "dev,test,qa". A
     * leading space makes the first element empty, so " a" gives ",a".
     */
    private static String generateListParameterValue(final String values) {
        final String[] vals = values.split("\\s+");
        final StringBuilder sb = new StringBuilder(vals[0]);
        for (int i = 1; i < vals.length; i++) {
            sb.append(',');
            sb.append(vals[i]);
        }
        return sb.toString();
    }
}
