package com.talnoro.a3.a3utils;

/**
 * A named, typed value of a message, such as a stub's state.
 */
public class MessageProperty {

	private final String m_name;
	private final int m_type;
	private final String m_value;

	/** @param type the native type number of the value */
	public MessageProperty(final String name, final int type, final String value) {
		m_name = name;
		m_type = type;
		m_value = value;
	}

	public String getName() {
		return m_name;
	}

	public int getType() {
		return m_type;
	}

	public String getValue() {
		return m_value;
	}
}
