package com.talnoro.a3.a3core;

import java.util.Objects;

/**
 * A port of a known number. Fixed ports are equal when protocol and number are.
 */
public class FixedPort implements Port {

	private final IpProtocol m_protocol;
	private final int m_number;

	public FixedPort(final IpProtocol protocol, final int number) {
		m_protocol = protocol;
		m_number = number;
	}

	public IpProtocol getProtocol() {
		return m_protocol;
	}

	public int getNumber() {
		return m_number;
	}

	/** @return the port as a container's EXPOSE instruction writes it, such as {@code 8080/tcp} */
	public String toExposeString() {
		return m_number + "/" + m_protocol.name().toLowerCase(java.util.Locale.ROOT);
	}

	/** @return true when an environment variable names the port (see {@link NamedFixedPort}) */
	public boolean isNamed() {
		return false;
	}

	/** @throws IllegalStateException when the port is not named */
	public NamedFixedPort toNamedFixedPort() {
		throw new IllegalStateException(this + " is not named");
	}

	/** @return the port without its name */
	public FixedPort toNewNonNamedFixedPort() {
		return new FixedPort(m_protocol, m_number);
	}

	@Override
	public boolean isFixed() {
		return true;
	}

	@Override
	public boolean isFuturePort() {
		return false;
	}

	@Override
	public FixedPort toFixedPort() {
		return this;
	}

	@Override
	public FuturePort toFuturePort() {
		throw new IllegalStateException(this + " is fixed");
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		final FixedPort other = (FixedPort) obj;
		return m_number == other.m_number && m_protocol == other.m_protocol;
	}

	@Override
	public int hashCode() {
		return Objects.hash(m_protocol, m_number);
	}

	@Override
	public String toString() {
		return m_number + "/" + m_protocol;
	}
}
