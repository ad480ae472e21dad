/*
 * An XSLT URIResolver that registers and removes resolution observers.
 */
package com.talnoro.ghTester.results.model;

import javax.xml.transform.URIResolver;

public interface ObservableURIResolver extends URIResolver {
	public void add( URIResolverObserver observer);
	public void remove( URIResolverObserver observer);
}
