/*
 * Callback that receives a URI, an XPath location and a display string.
 */
package com.talnoro.ghTester.results.model;

public interface URIResolverObserver {

	void resolved(String uri, String xpathLocation, String display);
	
}
