package com.talnoro.tags.system;

/** A read-only value that the system works out each time it is read (a date, a host name, a count). */
public abstract class SystemVariable {

	private final String m_name;
	private final String m_description;

	protected SystemVariable(final String name) {
		this(name, null);
	}

	protected SystemVariable(final String name, final String description) {
		m_name = name;
		m_description = description;
	}

	public String getName() {
		return m_name;
	}

	public String getDescription() {
		return m_description;
	}

	public abstract Object getValue();

	@Override
	public String toString() {
		return m_name;
	}
}
