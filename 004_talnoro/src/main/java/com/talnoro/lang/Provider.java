package com.talnoro.lang;

/**
 * Hands out a value of a type, made or looked up when asked.
 */
public interface Provider<T> {

	T get();
}
