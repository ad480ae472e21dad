package com.talnoro.ghTester.schema;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * An OASIS XML catalog of {@code uri} entries: each maps the URI that a schema was asked for to
 * where a copy of it is kept. Names are normalised, so that a lookup through {@link #normalise(URI)}
 * finds them.
 */
class XMLCatalog {

	private final Map<URI, URI> m_entries = new LinkedHashMap<URI, URI>();

	/** Maps the name to the URI; a later entry for the same name replaces the earlier one. */
	public void addURIEntry(final URI name, final URI uri) {
		m_entries.put(normalise(name), uri);
	}

	/** @return the catalog as an XML document */
	public String toXML() {
		final StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"); //$NON-NLS-1$
		sb.append("<catalog xmlns=\"urn:oasis:names:tc:entity:xmlns:xml:catalog\">\n"); //$NON-NLS-1$
		for (final Map.Entry<URI, URI> entry : m_entries.entrySet()) {
			sb.append("  <uri name=\"").append(StringEscapeUtils.escapeXml(entry.getKey().toString())) //$NON-NLS-1$
					.append("\" uri=\"").append(StringEscapeUtils.escapeXml(entry.getValue().toString())).append("\"/>\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return sb.append("</catalog>\n").toString(); //$NON-NLS-1$
	}

	/** @return the URI with "." and ".." segments removed and no fragment */
	public static URI normalise(final URI uri) {
		final URI normal = uri.normalize();
		if (normal.getFragment() == null) {
			return normal;
		}
		final String s = normal.toString();
		return URI.create(s.substring(0, s.indexOf('#')));
	}
}
