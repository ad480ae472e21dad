package com.talnoro.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;

import com.google.common.base.Predicate;
import com.talnoro.lang.Provider;

/**
 * Helpers for iterables.
 */
public final class Iterables {

	private Iterables() {
	}

	/** The first element, or null when there is none. */
	public static <T> T getFirst(final Iterable<? extends T> items) {
		return getFirst(items, null);
	}

	/** The first element, or {@code defaultValue} when there is none. */
	public static <T> T getFirst(final Iterable<? extends T> items, final T defaultValue) {
		final Iterator<? extends T> it = items.iterator();
		return it.hasNext() ? it.next() : defaultValue;
	}

	/** The elements in a new list, which the caller may change. */
	public static <T> List<T> asList(final Iterable<? extends T> items) {
		final List<T> ret = new ArrayList<T>();
		for (final T t : items) {
			ret.add(t);
		}
		return ret;
	}

	/** The elements that are instances of the class, as that class (a live view). */
	public static <T> Iterable<T> checked(final Class<T> type, final Iterable<?> items) {
		return () -> new Iterator<T>() {
			private final Iterator<?> m_it = items.iterator();
			private T m_next;
			private boolean m_ready;

			@Override
			public boolean hasNext() {
				while (!m_ready && m_it.hasNext()) {
					final Object o = m_it.next();
					if (type.isInstance(o)) {
						m_next = type.cast(o);
						m_ready = true;
					}
				}
				return m_ready;
			}

			@Override
			public T next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				m_ready = false;
				return m_next;
			}
		};
	}

	/** An iterable over the enumeration that the provider gives afresh for each iteration. */
	public static Iterable<Object> valueOf(final Provider<? extends Enumeration<?>> provider) {
		return () -> {
			final Iterator<?> it = Collections.list(provider.get()).iterator();
			return new Iterator<Object>() {
				@Override
				public boolean hasNext() {
					return it.hasNext();
				}

				@Override
				public Object next() {
					return it.next();
				}
			};
		};
	}

	/** An iterable that can be iterated once, over the iterator. */
	public static <T> Iterable<T> once(final Iterator<T> iterator) {
		return () -> iterator;
	}

	/** True when at least one element equals the value (null-safe). */
	public static boolean anyEqual(final Iterable<?> items, final Object value) {
		for (final Object o : items) {
			if (Objects.equals(o, value)) {
				return true;
			}
		}
		return false;
	}

	/** True when every element equals the value (null-safe); true for no elements. */
	public static boolean allEqual(final Iterable<?> items, final Object value) {
		for (final Object o : items) {
			if (!Objects.equals(o, value)) {
				return false;
			}
		}
		return true;
	}

	/** How many elements the predicate accepts. */
	public static <T> int frequency(final Iterable<? extends T> items, final Predicate<? super T> predicate) {
		int n = 0;
		for (final T t : items) {
			if (predicate.apply(t)) {
				n++;
			}
		}
		return n;
	}

	/** Adds the elements that the predicate accepts to the target, which is returned. */
	public static <T, C extends Collection<? super T>> C filter(final Iterable<? extends T> items, final Predicate<? super T> predicate, final C target) {
		for (final T t : items) {
			if (predicate.apply(t)) {
				target.add(t);
			}
		}
		return target;
	}
}
