package com.talnoro.a3.a3core;

import java.util.Objects;

/**
 * A fixed port whose number the published stub reads from the environment variable of that name.
 */
public class NamedFixedPort extends FixedPort {

	private final String m_name;

	public NamedFixedPort(final IpProtocol protocol, final int number, final String name) {
		super(protocol, number);
		m_name = name;
	}

	/** @return the name of the environment variable */
	public String getName() {
		return m_name;
	}

	@Override
	public boolean isNamed() {
		return true;
	}

	@Override
	public NamedFixedPort toNamedFixedPort() {
		return this;
	}

	@Override
	public boolean equals(final Object obj) {
		return super.equals(obj) && Objects.equals(m_name, ((NamedFixedPort) obj).m_name);
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + Objects.hashCode(m_name);
	}

	@Override
	public String toString() {
		return m_name + "=" + super.toString();
	}
}
