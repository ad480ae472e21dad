package com.talnoro.a3.a3utils;

/**
 * Which way a message goes in an operation: the request in, or the reply out.
 */
public enum MessagingInteraction {
	INBOUND("inbound"),
	OUTBOUND("outbound"),
	NONE("none");

	private final String m_identifier;

	MessagingInteraction(final String identifier) {
		m_identifier = identifier;
	}

	/** @return the text that schemas store the interaction as */
	public String getIdentifier() {
		return m_identifier;
	}
}
