package com.talnoro.ghTester.ant.vie.stubs.environment;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Turns a request URI into the one actually sent, for example by adding query parameters.
 */
public interface UriTransformer {

    URI transform(URI uri) throws URISyntaxException;
}
