package com.talnoro.lang;

/**
 * A test on values of a type.
 */
public interface Predicate<T> {

	boolean matches(T t);
}
