package com.talnoro.utils.datetime;

/**
 * A length of time in milliseconds, as an XML Schema duration.
 */
public class Duration {

	private final long m_millis;

	public Duration(final long millis) {
		m_millis = millis;
	}

	public long getLongValue() {
		return m_millis;
	}
}
