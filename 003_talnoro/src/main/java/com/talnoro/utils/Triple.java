/*
 * Holds three values, nulls allowed, fixed when the of factory builds it. Equality and hashCode
 * both work on the same three positions through Objects, so equal triples hash alike and a null
 * matches only a null.
 */
package com.talnoro.utils;

import java.util.Objects;

/**
 * An immutable triple of values. Triples are equal when all three values are equal.
 */
public final class Triple<A, B, C> {

	private final A m_first;
	private final B m_second;
	private final C m_third;

	private Triple(final A first, final B second, final C third) {
		m_first = first;
		m_second = second;
		m_third = third;
	}

	public static <A, B, C> Triple<A, B, C> of(final A first, final B second, final C third) {
		return new Triple<A, B, C>(first, second, third);
	}

	public A getFirst() {
		return m_first;
	}

	public B getSecond() {
		return m_second;
	}

	public C getThird() {
		return m_third;
	}

	@Override
	public boolean equals(final Object obj) {
		// instanceof is false for null, and type arguments are erased, so triples declared with
		// different types but holding equal values are equal.
		if (!(obj instanceof Triple)) {
			return false;
		}
		final Triple<?, ?, ?> o = (Triple<?, ?, ?>) obj;
		return Objects.equals(m_first, o.m_first) && Objects.equals(m_second, o.m_second) && Objects.equals(m_third, o.m_third);
	}

	@Override
	public int hashCode() {
		return Objects.hash(m_first, m_second, m_third);
	}

	@Override
	public String toString() {
		return "(" + m_first + ", " + m_second + ", " + m_third + ")";
	}
}
