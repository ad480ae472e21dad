/*
 * Loads an XML document through a caller's URIResolver and evaluates an XPath expression on it,
 * returning either one node or a node set. A static block picks the XPath factory class once, and
 * every lookup builds a fresh factory from it.
 */
package com.talnoro.ghTester.results.model;

import java.io.Reader;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.transform.Source;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.xml.sax.InputSource;

public class URIResolvers {
	
	private static Class<? extends XPathFactory> factory;
	
	static {
		// Prefers the Apache XPathFactoryImpl when it is on the classpath. If neither class loads,
		// class initialization fails with the first lookup's message.
		try {
			factory = (Class<? extends XPathFactory>) Class.forName("org.apache.xpath.jaxp.XPathFactoryImpl");
		} catch (ClassNotFoundException e) {
			try {
				// fall back to the JDK's bundled implementation
				factory = (Class<? extends XPathFactory>) Class.forName("com.sun.org.apache.xpath.internal.jaxp.XPathFactoryImpl");
			} catch (ClassNotFoundException e1) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
	}

	private static XPathFactory getXPathFactory() {
		try {
			return factory.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Uses XPathConstants.NODESET, so a non-null result is a NodeList.
	 */
	public static Object resolveNodes(URIResolver uriResolver, String uri, String xpathLocation) {
		return resolve(uriResolver, uri, xpathLocation, XPathConstants.NODESET);
	}
	
	public static Object resolveNode(URIResolver uriResolver, String uri, String xpathLocation) {
		return resolve(uriResolver, uri, xpathLocation, XPathConstants.NODE);
	}

	/**
	 * A null uri, a resolved source that is not a StreamSource, or any exception (logged at
	 * SEVERE) gives null. The resolver is called with a null base.
	 */
	private static Object resolve(URIResolver uriResolver, String uri, String xpathLocation, QName returnType ) {
		if(uri != null){
			try {
				Source resolve = uriResolver.resolve(uri, null);
				if(resolve instanceof StreamSource){
					Reader reader = ((StreamSource) resolve).getReader();
					return getXPathFactory().newXPath().evaluate(xpathLocation, new InputSource(reader), returnType);					
				}
			} catch (Exception e) {
				Logger.getLogger(URIResolvers.class.getName()).log(Level.SEVERE, null, e);
			}
		}
		return null;
	}
}
