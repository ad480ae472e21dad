package com.talnoro.lang;

/**
 * A function of two arguments that may fail with a checked exception.
 */
public interface ThrowingBiFunction<A, B, R, E extends Exception> {

	R apply(A a, B b) throws E;
}
