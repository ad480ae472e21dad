package com.talnoro.a3.a3utils;

/**
 * Creates fixed external proxy sources.
 */
public final class ExternalProxySources {

	private ExternalProxySources() {
	}

	/** @return a source whose values never change */
	public static ExternalProxySource newInstance(final String domain, final String environment, final String rtcpBaseURL) {
		return new ExternalProxySource() {
			@Override
			public String getDomain() {
				return domain;
			}

			@Override
			public String getEnvironment() {
				return environment;
			}

			@Override
			public String getRtcpBaseURL() {
				return rtcpBaseURL;
			}
		};
	}

	/** @return a fixed copy of the source's values now, or null for null */
	public static ExternalProxySource copyOf(final ExternalProxySource source) {
		return source == null ? null : newInstance(source.getDomain(), source.getEnvironment(), source.getRtcpBaseURL());
	}
}
