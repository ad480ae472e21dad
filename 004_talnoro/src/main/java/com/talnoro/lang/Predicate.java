package com.talnoro.lang;

/**
 * A test on values of a type. It is a Guava predicate too (apply is matches), so it can be
 * handed to the Guava collection utilities and to code written against them.
 */
public interface Predicate<T> extends com.google.common.base.Predicate<T> {

	boolean matches(T t);

	@Override
	default boolean apply(final T t) {
		return matches(t);
	}
}
