package com.talnoro.lang;

/**
 * A function from one type to another. It is a Guava function too, so it can be handed to the
 * Guava collection utilities.
 */
public interface Function<F, T> extends com.google.common.base.Function<F, T> {
}
