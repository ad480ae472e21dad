package com.talnoro.lang;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Functions {

	private Functions() {
	}

	/**
	 * @return a function that applies the given one on its first call only and then gives that
	 *         result for every argument
	 */
	public static <F, T> Function<F, T> once(final com.google.common.base.Function<F, T> function) {
		return new Function<F, T>() {
			private boolean m_done;
			private T m_value;

			@Override
			public synchronized T apply(final F input) {
				if (!m_done) {
					m_value = function.apply(input);
					m_done = true;
				}
				return m_value;
			}
		};
	}

	/**
	 * @return a function that gives the value for every argument
	 */
	public static <F, T> Function<F, T> constant(final T value) {
		return new Function<F, T>() {
			@Override
			public T apply(final F input) {
				return value;
			}
		};
	}

	/**
	 * @return a function that applies the given one to an argument of type A and gives its result
	 *         when it is of type B; for other arguments or results it gives null
	 */
	public static <A, B> Function<Object, B> checked(final Class<A> argumentType, final Class<B> resultType,
			final com.google.common.base.Function<? super A, ?> function) {
		return new Function<Object, B>() {
			@Override
			public B apply(final Object input) {
				if (!argumentType.isInstance(input)) {
					return null;
				}
				final Object result = function.apply(argumentType.cast(input));
				return resultType.isInstance(result) ? resultType.cast(result) : null;
			}
		};
	}

	/**
	 * @return a new list of the function's results, in order
	 */
	public static <F, T> List<T> transform(final Collection<? extends F> values, final com.google.common.base.Function<? super F, ? extends T> function) {
		final List<T> ret = new ArrayList<T>(values.size());
		for (final F value : values) {
			ret.add(function.apply(value));
		}
		return ret;
	}

	/**
	 * @return a new list of the function's results, in order; empty for a null array
	 */
	public static <F, T> List<T> transform(final F[] values, final com.google.common.base.Function<? super F, ? extends T> function) {
		return values == null ? new ArrayList<T>() : transform(Arrays.asList(values), function);
	}

	/**
	 * @return a new map with the same keys, in the same order, each to the function's result for
	 *         its value
	 */
	public static <K, V, T> Map<K, T> transform(final Map<K, ? extends V> map, final com.google.common.base.Function<? super V, ? extends T> function) {
		final Map<K, T> ret = new LinkedHashMap<K, T>();
		for (final Map.Entry<K, ? extends V> entry : map.entrySet()) {
			ret.put(entry.getKey(), function.apply(entry.getValue()));
		}
		return ret;
	}

	/**
	 * @return a new map from the key the function gives for each value to that value (a later
	 *         value with the same key replaces an earlier one)
	 */
	public static <K, V> Map<K, V> mapFor(final Iterable<? extends V> values, final com.google.common.base.Function<? super V, ? extends K> key) {
		final Map<K, V> ret = new HashMap<K, V>();
		for (final V value : values) {
			ret.put(key.apply(value), value);
		}
		return ret;
	}

	/**
	 * The same as {@link #mapFor(Iterable, com.google.common.base.Function)}.
	 */
	public static <K, V> Map<K, V> asMap(final Iterable<? extends V> values, final com.google.common.base.Function<? super V, ? extends K> key) {
		return mapFor(values, key);
	}

	/**
	 * @return a function that, for a row of values in the order of names, gives a function from a
	 *         name to the row's value for it; a name not in names, or past the end of the row,
	 *         gives missing
	 */
	public static Function<List<String>, com.google.common.base.Function<String, String>> createNamedIndex(final List<String> names, final String missing) {
		final Map<String, Integer> index = new HashMap<String, Integer>();
		for (int i = 0; i < names.size(); i++) {
			if (!index.containsKey(names.get(i))) {
				index.put(names.get(i), i);
			}
		}
		return new Function<List<String>, com.google.common.base.Function<String, String>>() {
			@Override
			public com.google.common.base.Function<String, String> apply(final List<String> row) {
				return new Function<String, String>() {
					@Override
					public String apply(final String name) {
						final Integer i = index.get(name);
						return i == null || i >= row.size() ? missing : row.get(i);
					}
				};
			}
		};
	}
}
