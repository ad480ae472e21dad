package com.talnoro.a3.a3utils;

/**
 * A named, typed value of a message, such as a stub's state.
 */
public class MessageProperty {

	private String m_name;
	private final int m_type;
	private String m_value;

	/** @param type the native type number of the value */
	public MessageProperty(final String name, final int type, final String value) {
		m_name = name;
		m_type = type;
		m_value = value;
	}

	public String getName() {
		return m_name;
	}

	public void setName(final String name) {
		m_name = name;
	}

	public int getType() {
		return m_type;
	}

	public String getValue() {
		return m_value;
	}

	public void setValue(final String value) {
		m_value = value;
	}
}
