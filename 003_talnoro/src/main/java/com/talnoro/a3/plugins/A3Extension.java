package com.talnoro.a3.plugins;

/**
 * One extension of an A3 plug-in: the extension point (a class, the type of the object the
 * extension provides) and the ID from which the plug-in builds the object.
 */
public class A3Extension {

	private final Class<?> m_extensionPoint;
	private final String m_uniqueIdentifier;

	public A3Extension(final Class<?> extensionPoint, final String uniqueIdentifier) {
		m_extensionPoint = extensionPoint;
		m_uniqueIdentifier = uniqueIdentifier;
	}

	public Class<?> getExtensionPoint() {
		return m_extensionPoint;
	}

	public String getUniqueIdentifier() {
		return m_uniqueIdentifier;
	}

	@Override
	public String toString() {
		return m_extensionPoint.getName() + ":" + m_uniqueIdentifier;
	}
}
