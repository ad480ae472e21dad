package com.talnoro.lang;

/**
 * A provider whose value may fail to be made with a checked exception.
 */
public interface ThrowingProvider<T, E extends Exception> {

	T get() throws E;
}
