/*
 * Declares mapping a path string to a URL, which may throw MalformedURLException.
 */
package com.talnoro.ghTester.testData.fixedwidth;

import java.net.MalformedURLException;
import java.net.URL;

public interface URIResolver
{

    public URL resolvePath(String path) throws MalformedURLException;

}
