package com.talnoro.ghtester.rqm.common;

/**
 * An XML namespace of the RQM resources: the prefix used in XPath expressions and element names, and its URI.
 */
public final class Namespace {

	private final String prefix;
	private final String uri;

	public Namespace(final String prefix, final String uri) {
		this.prefix = prefix;
		this.uri = uri;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getUri() {
		return uri;
	}
}
