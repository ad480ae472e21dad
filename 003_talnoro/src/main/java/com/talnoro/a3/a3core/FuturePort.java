package com.talnoro.a3.a3core;

import java.util.Objects;
import java.util.Set;

/**
 * A port whose number is chosen when the stub is published: the preferred number, or the next one
 * above it that is not taken. The chosen number is given to the stub in the environment variable
 * of the port's name.
 */
public class FuturePort implements Port {

	private final IpProtocol m_protocol;
	private final int m_preferred;
	private final String m_name;

	public FuturePort(final IpProtocol protocol, final int preferred, final String name) {
		m_protocol = protocol;
		m_preferred = preferred;
		m_name = name;
	}

	/** @return the port of the first number from the preferred one up that is not reserved */
	public FixedPort toFixedPort(final Set<Integer> reserved) {
		int number = m_preferred;
		while (reserved.contains(number)) {
			number++;
		}
		return m_name != null ? new NamedFixedPort(m_protocol, number, m_name) : new FixedPort(m_protocol, number);
	}

	@Override
	public boolean isFixed() {
		return false;
	}

	@Override
	public boolean isFuturePort() {
		return true;
	}

	@Override
	public FixedPort toFixedPort() {
		throw new IllegalStateException(this + " has no number yet");
	}

	@Override
	public FuturePort toFuturePort() {
		return this;
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof FuturePort)) {
			return false;
		}
		final FuturePort other = (FuturePort) obj;
		return m_preferred == other.m_preferred && m_protocol == other.m_protocol && Objects.equals(m_name, other.m_name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(m_protocol, m_preferred, m_name);
	}

	@Override
	public String toString() {
		return m_name + "=" + m_preferred + "+/" + m_protocol;
	}
}
