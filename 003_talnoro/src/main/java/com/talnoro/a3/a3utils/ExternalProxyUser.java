package com.talnoro.a3.a3utils;

/**
 * A transport that routes traffic through the proxies of an {@link ExternalProxySource}; the
 * transport's definition hands it its manager's source.
 */
public interface ExternalProxyUser {

	void setExternalProxySource(ExternalProxySource source);

	ExternalProxySource getExternalProxySource();
}
