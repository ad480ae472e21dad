package com.talnoro.a3.a3utils.typemapping;

import com.talnoro.type.Type;

/**
 * A Java class and the type of message field that holds its values.
 */
public final class Mapping {

	private final String m_className;
	private final Type m_type;

	public Mapping(final String className, final Type type) {
		m_className = className;
		m_type = type;
	}

	public String getClassName() {
		return m_className;
	}

	public Type getType() {
		return m_type;
	}
}
