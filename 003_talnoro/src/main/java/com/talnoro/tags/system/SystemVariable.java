package com.talnoro.tags.system;

/**
 * A value that the system works out each time it is read (a date, a host name, a count). It is read-only
 * unless a subclass says it is mutable and takes the values written to it.
 */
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

	public boolean isMutable() {
		return false;
	}

	public void setValue(final Object value) {
		throw new UnsupportedOperationException("System variable " + m_name + " is read only"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String toString() {
		return m_name;
	}
}
