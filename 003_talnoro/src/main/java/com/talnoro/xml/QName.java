package com.talnoro.xml;

import java.util.Objects;

/**
 * An XML name: a namespace URI and a local name. Two names are equal when both parts are.
 */
public final class QName {

	private final String m_namespaceURI;
	private final String m_localName;

	/**
	 * @param namespaceURI the namespace, or null or "" for none
	 */
	public QName(String namespaceURI, String localName) {
		m_namespaceURI = namespaceURI == null ? "" : namespaceURI;
		m_localName = localName;
	}

	public String getNamespaceURI() {
		return m_namespaceURI;
	}

	public String getLocalName() {
		return m_localName;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof QName)) {
			return false;
		}
		QName q = (QName) o;
		return m_namespaceURI.equals(q.m_namespaceURI) && Objects.equals(m_localName, q.m_localName);
	}

	@Override
	public int hashCode() {
		return Objects.hash(m_namespaceURI, m_localName);
	}

	@Override
	public String toString() {
		return m_namespaceURI.isEmpty() ? String.valueOf(m_localName) : "{" + m_namespaceURI + "}" + m_localName;
	}
}
