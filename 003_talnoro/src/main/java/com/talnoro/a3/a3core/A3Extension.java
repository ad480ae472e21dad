package com.talnoro.a3.a3core;

/**
 * An extension as the name-keyed {@link A3Core} lookup returns it; the same as a
 * {@link com.talnoro.a3.plugins.A3Extension}.
 */
public class A3Extension extends com.talnoro.a3.plugins.A3Extension {

	public A3Extension(final Class<?> extensionPoint, final String uniqueIdentifier) {
		super(extensionPoint, uniqueIdentifier);
	}
}
