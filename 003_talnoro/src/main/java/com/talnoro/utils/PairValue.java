package com.talnoro.utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.google.common.base.Function;

/**
 * An immutable pair of values. Pairs are equal when both values are equal.
 */
public final class PairValue<A, B> {

	private final A m_first;
	private final B m_second;

	public PairValue(final A first, final B second) {
		m_first = first;
		m_second = second;
	}

	public static <A, B> PairValue<A, B> of(final A first, final B second) {
		return new PairValue<A, B>(first, second);
	}

	public A getFirst() {
		return m_first;
	}

	public B getSecond() {
		return m_second;
	}

	/** The first values of the pairs, in order. */
	public static <A> List<A> getFirsts(final Iterable<? extends PairValue<? extends A, ?>> pairs) {
		final List<A> ret = new ArrayList<A>();
		for (final PairValue<? extends A, ?> p : pairs) {
			ret.add(p.getFirst());
		}
		return ret;
	}

	/** The second values of the pairs, in order. */
	public static <B> List<B> getSeconds(final Iterable<? extends PairValue<?, ? extends B>> pairs) {
		final List<B> ret = new ArrayList<B>();
		for (final PairValue<?, ? extends B> p : pairs) {
			ret.add(p.getSecond());
		}
		return ret;
	}

	/** Same as {@link #getFirsts(Iterable)}. */
	public static <A> List<A> getFirst(final Iterable<? extends PairValue<? extends A, ?>> pairs) {
		return getFirsts(pairs);
	}

	public static <A> Function<PairValue<A, ?>, A> getFirst$() {
		return new Function<PairValue<A, ?>, A>() {
			@Override
			public A apply(final PairValue<A, ?> input) {
				return input.getFirst();
			}
		};
	}

	public static <B> Function<PairValue<?, B>, B> getSecond$() {
		return new Function<PairValue<?, B>, B>() {
			@Override
			public B apply(final PairValue<?, B> input) {
				return input.getSecond();
			}
		};
	}

	/** A pair with the first value transformed and the second kept. */
	public static <A, B, C> PairValue<C, B> transformFirst(final PairValue<A, B> pair, final Function<? super A, ? extends C> f) {
		return new PairValue<C, B>(f.apply(pair.getFirst()), pair.getSecond());
	}

	/** Pairs each key, in the list's order, with its value in the map. */
	public static <T, V> List<PairValue<T, V>> zip(final List<T> keys, final Map<T, V> values) {
		final List<PairValue<T, V>> ret = new ArrayList<PairValue<T, V>>(keys.size());
		for (final T key : keys) {
			ret.add(new PairValue<T, V>(key, values.get(key)));
		}
		return ret;
	}

	/**
	 * Orders pairs of comparable values, by the first value then the second when
	 * <code>firstThenSecond</code>, else by the second then the first. Nulls sort first.
	 */
	public static <T extends Comparable<? super T>> Comparator<PairValue<T, T>> compareBoth(final boolean firstThenSecond) {
		return new Comparator<PairValue<T, T>>() {
			@Override
			public int compare(final PairValue<T, T> o1, final PairValue<T, T> o2) {
				int c = firstThenSecond ? compareNullable(o1.getFirst(), o2.getFirst()) : compareNullable(o1.getSecond(), o2.getSecond());
				if (c == 0) {
					c = firstThenSecond ? compareNullable(o1.getSecond(), o2.getSecond()) : compareNullable(o1.getFirst(), o2.getFirst());
				}
				return c;
			}
		};
	}

	/** Orders pairs by their second value. Nulls sort first. */
	public static <A, B extends Comparable<? super B>> Comparator<PairValue<A, B>> compareSecond() {
		return new Comparator<PairValue<A, B>>() {
			@Override
			public int compare(final PairValue<A, B> o1, final PairValue<A, B> o2) {
				return compareNullable(o1.getSecond(), o2.getSecond());
			}
		};
	}

	private static <T extends Comparable<? super T>> int compareNullable(final T a, final T b) {
		if (a == b) {
			return 0;
		}
		if (a == null) {
			return -1;
		}
		if (b == null) {
			return 1;
		}
		return a.compareTo(b);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PairValue)) {
			return false;
		}
		final PairValue<?, ?> other = (PairValue<?, ?>) obj;
		return Objects.equals(m_first, other.m_first) && Objects.equals(m_second, other.m_second);
	}

	@Override
	public int hashCode() {
		return Objects.hash(m_first, m_second);
	}

	@Override
	public String toString() {
		return "(" + m_first + ", " + m_second + ")";
	}
}
